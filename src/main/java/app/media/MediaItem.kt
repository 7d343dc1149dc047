/*
 * Base of media entries: an id, a type and a toMap that each subclass supplies.
 */
package app.media

abstract class MediaItem(val id: String, val type: MediaType) {
    abstract fun toMap(): Map<String, Any?>
}
