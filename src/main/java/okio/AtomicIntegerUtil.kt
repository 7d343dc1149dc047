package okio

import java.util.concurrent.atomic.AtomicInteger

/**
 * Sets bits in an atomic integer.
 * @param bits to be set
 * @return the value after setting the new bits.
 * Returns 0 if bits could not be updated.
 * Update will fail if one or more bits cannot be set.
 */
fun AtomicInteger.setBitsIfClear(bits: Int): Int {
    while (true) {
        val current = this.get()
        // Any overlap with an already set bit fails; current 0b0101 with bits 0b0100 returns 0.
        if (current and bits != 0) {
            return 0 // One or more bits was already set.
        }
        val value = current or bits
        // Another thread changed the value in between, so re-read and retry.
        if (compareAndSet(current, value)) {
            return value
        }
    }
}
