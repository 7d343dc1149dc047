// Stand-in for Realm (its native library is built for Android devices and does not load here).
package io.realm;

import java.util.AbstractList;
import java.util.List;

public final class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final List<RealmModel> store;
    private final List<E> results;

    RealmResults(List<RealmModel> store, List<E> results) {
        this.store = store;
        this.results = results;
    }

    @Override
    public E get(int index) {
        return results.get(index);
    }

    @Override
    public int size() {
        return results.size();
    }

    /** Removes every object of these results from the Realm; true when there was any. */
    public boolean deleteAllFromRealm() {
        // This works outside a transaction, where Realm throws.
        synchronized (store) {
            store.removeIf(object -> results.stream().anyMatch(r -> r == object));
        }
        boolean any = !results.isEmpty();
        results.clear();
        return any;
    }
}
