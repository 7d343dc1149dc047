/*
 * Routes entry membership tests through containsEntry, which subclasses implement along with
 * remove; contains is final, so subclasses cannot override it.
 */
package app.collections

import X9.j_2

/** This class contains entry-set implementation.  */
internal abstract class AbstractEntrySet<K, V> : j_2<Map.Entry<K, V>>() {
    final override fun contains(element: Map.Entry<K, V>): Boolean {
        return containsEntry(element)
    }

    abstract override fun remove(element: Map.Entry<K, V>): Boolean

    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean
}
