/*
 * Binds an okio asynchronous timeout to a socket. On expiry the socket is closed, which unblocks
 * pending I/O. The timeout surfaces as a SocketTimeoutException wrapping any original cause.
 */
package okio

import okio.AsyncTimeout
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/**
 * Closes the socket when the timeout elapses.
 */
class SocketTimeout(val socket: Socket) : AsyncTimeout() {
    public override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        cause?.let {
            ioe.initCause(cause)
        }
        return ioe
    }

    public override fun timedOut() {
        try {
            socket.close()
        } catch (e: AssertionError) {
            // Only getsockname-failure assertions are logged and swallowed; any other
            // AssertionError propagates to the caller.
            if (e.isGetsockNameError()) {
                getLogger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        } catch (e: Exception) {
            getLogger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
        }
    }

}
