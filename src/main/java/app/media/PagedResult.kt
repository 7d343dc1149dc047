/*
 * One page of media summaries with a total count; toMap also converts each summary to its own map.
 */
package app.media

class PagedResult(
    val totalCount: Int,
    val page: Int,
    val results: List<MediaSummary>
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "totalCount" to totalCount,
        "page" to page,
        "results" to results.map { it.toMap() }
    )
}
