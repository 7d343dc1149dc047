/*
 * Unchecked picker failures, each with a fixed error code and message. Catching PickerException
 * covers all of them, and catching PermissionException covers the denied case as well.
 */
package app.picker

/**
 * A failure the picker answers to Flutter: errorCode is the error code, message its text.
 */
open class PickerException(
    val errorCode: String = "picker_error",
    message: String = "The picker could not complete the request"
) : RuntimeException(message)

open class PermissionException(
    errorCode: String = "permission_error",
    message: String = "A permission the picker needs is missing"
) : PickerException(errorCode, message)

class PermissionDeniedException : PermissionException("permission_denied", "The permission was denied")

class InvalidArgumentException : PickerException("invalid_argument", "The arguments are missing or of the wrong type")

/**
 * Kept apart from InvalidArgumentException so the caller gets its own code.
 */
class InvalidVideoPathException : PickerException("invalid_video_path", "The video path is missing or not a string")

class SettingsUnavailableException : PickerException("settings_unavailable", "The app settings cannot be opened")

class MediaLoadException : PickerException("media_load_error", "The media item could not be loaded")
