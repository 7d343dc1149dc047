/*
 * Lookup failures with an optional message, and an alias that makes PermissionDeniedException here
 * the same type as exception.PermissionDeniedException.
 */
package app.exception

/*
 * Failures of the business-account lookups in the repositories.
 */
class BusinessAccountNotFoundException(message: String? = null) : Exception(message)

class NotFoundException(message: String? = null) : Exception(message)

/** The same failure that the widget reports for an inactive business account. */
typealias PermissionDeniedException = exception.PermissionDeniedException
