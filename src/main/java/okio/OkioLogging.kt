/*
 * Supplies the shared okio logger and recognizes caused getsockname-failure assertion errors.
 */
package okio

import java.util.logging.Logger

@JvmField
val LOGGER: Logger = Logger.getLogger("okio.Okio")

fun getLogger() = LOGGER

fun AssertionError.isGetsockNameError(): Boolean = cause != null && message?.contains("getsockname failed") ?: false
