// Stand-in for Realm (its native library is built for Android devices and does not load here).
// Each configuration name is one store, kept in memory for the life of the process.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, List<RealmModel>> stores = new HashMap<>();
    private final List<RealmModel> store;
    private boolean closed;

    private Realm(List<RealmModel> store) {
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            return new Realm(stores.computeIfAbsent(configuration.getRealmFileName(), name -> new ArrayList<>()));
        }
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            // A transaction that throws keeps what it inserted, where Realm rolls the transaction
            // back.
            transaction.execute(this);
        }
    }

    /**
     * Accepted outside a transaction too, where Realm throws.
     */
    public void insert(RealmModel object) {
        checkOpen();
        synchronized (store) {
            store.add(object);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }
}
