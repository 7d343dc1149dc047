package app.filelock

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A device for managing access to a resource which may at times need to be closed.
 *
 * This object prevents the resource from being closed while there are clients
 * still interacting with it. Additionally, any attempts to interact with the gate after the
 * resource has been closed will fail.
 *
 * @param closeAction a callback that will be invoked after [close] is called
 * and no clients are in the middle of calling [block] and [unblock].
 */
class CloseGate(private val closeAction: () -> Unit) {
    private val closed = AtomicBoolean(false)
    private val blockCount = AtomicInteger(0)

    val isClosed: Boolean
        get() = closed.get()

    /** Blocks closure by [close]; returns false if the resource is already closed. */
    fun block(): Boolean {
        // Shares the monitor with close(), so no block can succeed once close() has set the flag
        // and begun waiting on the count.
        synchronized(this) {
            if (isClosed) {
                return false
            }

            blockCount.incrementAndGet()
            return true
        }
    }

    /** Unblocks closure by [close]. */
    fun unblock() {
        synchronized(this) {
            blockCount.decrementAndGet()

            if (blockCount.get() < 0) {
                throw IllegalStateException("Unbalanced call to unblock() detected.")
            }
        }
    }

    /** Closes the resource after all client are done interacting with it. */
    fun close() {
        synchronized(this) {
            // Only the first close() proceeds. Later calls return at once, so closeAction runs at
            // most once.
            val didClose = closed.compareAndSet(false, true)

            if (!didClose) {
                return
            }
        }

        // Spin until every client has called unblock().
        while (blockCount.get() != 0) {
        }

        // Runs outside the monitor once the count reaches zero. Until then block() returns false
        // rather than waiting.
        closeAction()
    }
}
