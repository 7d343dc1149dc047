/*
 * Lists the channel's method names. Each constant's value is the exact string the caller sends, so
 * a handler matches an incoming call by comparing against value.
 */
package app.media

/**
 * The method names of the "app/picker" channel.
 */
enum class MethodName(val value: String) {
    CheckCameraPermission("checkCameraPermission"),
    CheckGalleryPermission("checkGalleryPermission"),
    GetMediaFromCamera("getMediaFromCamera"),
    GetMediaFromGalleryAsset("getMediaFromGalleryAsset"),
    GetAllAlbumNamesFromGalleryAsset("getAllAlbumNamesFromGalleryAsset"),
    GetMediaData("getMediaData"),
    RotateImage("rotateImage"),
    CompressImage("compressImage"),
    CropImage("cropImage"),
    EditImage("editImage"),
    PlayVideo("playVideo"),
    OpenAppSettings("openAppSettings")
}
