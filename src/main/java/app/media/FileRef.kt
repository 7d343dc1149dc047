/*
 * File reference that toMap flattens into a map; the id may be null.
 */
package app.media

class FileRef(
    val id: String?,
    val name: String,
    val path: String
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "name" to name,
        "path" to path
    )
}
