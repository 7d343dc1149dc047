/*
 * Four display targets that carry nothing beyond their names.
 */
package app.media

/**
 * Where a media item is shown, which sets the size it is decoded at.
 */
enum class DisplaySize {
    VIEWER,
    GALLERY,
    GALLERY_LOW,
    SEND
}
