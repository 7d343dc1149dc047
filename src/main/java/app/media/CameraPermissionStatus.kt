/*
 * Pairs each camera permission result with the string that toValue returns.
 */
package app.media

/**
 * The answer of checkCameraPermission.
 */
enum class CameraPermissionStatus(private val value: String) {
    CAMERA_ACCEPTED("accepted"),
    CAMERA_DENIED("denied");

    fun toValue(): String = value
}
