/*
 * Static helpers with no instances: the current thread's id, and a ThreadLocal turned into a
 * coroutine context element that sets it to value while the coroutine runs.
 */
package app.filelock

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement

@Suppress("NOTHING_TO_INLINE")
abstract class ThreadUtils private constructor() {
    companion object {
        @JvmStatic
        fun currentThreadId(): Long = Thread.currentThread().id

        @JvmStatic
        inline fun <T> ThreadLocal<T>.asThreadContextElement(value: T): CoroutineContext.Element {
            return asContextElement(value)
        }
    }
}
