/*
 * Serializes work on a named file: all guards in the process share one ReentrantLock per filename,
 * and a guard may also take an OS file lock after that thread lock.
 */
package app.filelock

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class FileLockGuard(filename: String, withFileLock: Boolean) {
    private val threadLock = threadLockFor(filename)
    private val fileLock = if (withFileLock) fileLockFor(filename) else null

    fun <T> withLock(onLocked: () -> T, onLockError: (Throwable) -> Nothing): T {
        threadLock.withLock {
            var hasLock = false

            return try {
                fileLock?.acquire()
                hasLock = true
                onLocked()
            } catch (e: Throwable) {
                // Failures before hasLock is set come from acquire and go to onLockError, which
                // must throw; failures from onLocked are rethrown unchanged.
                if (hasLock) {
                    throw e
                } else {
                    onLockError(e)
                }
            } finally {
                // Runs on every path; release does nothing if acquire never set the channel.
                fileLock?.release()
            }
        }
    }

    companion object {
        private val locks: MutableMap<String, ReentrantLock> = mutableMapOf()

        private fun fileLockFor(name: String): LockFile {
            return LockFile(name)
        }

        private fun threadLockFor(name: String): ReentrantLock {
            return synchronized(this) {
                locks.getOrPut(name) { ReentrantLock() }
            }
        }
    }
}
