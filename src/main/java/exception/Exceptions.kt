/*
 * Plain Exception subclasses with an optional message, so a catch site tells save failures apart
 * by class alone. NetworkException and SaveFailedException call their parameter errorMessage but
 * pass it on as the message like the others.
 */
package exception

/*
 * Failures of a footprint save; FootprintWidgetProvider.notifySaveFail picks its message by type.
 */
class AccessTokenExpiredException(message: String? = null) : Exception(message)

class LocationPayloadException(message: String? = null) : Exception(message)

class LoginRequiredException(message: String? = null) : Exception(message)

class NetworkException(errorMessage: String? = null) : Exception(errorMessage)

class NetworkUnavailableException(message: String? = null) : Exception(message)

class NotLoggedInException(message: String? = null) : Exception(message)

class OfflineException(message: String? = null) : Exception(message)

class PermissionDeniedException(message: String? = null) : Exception(message)

class SaveException(message: String? = null) : Exception(message)

class SaveFailedException(errorMessage: String? = null) : Exception(errorMessage)

class UnauthorizedException(message: String? = null) : Exception(message)

class UnexpectedException(message: String? = null) : Exception(message)
