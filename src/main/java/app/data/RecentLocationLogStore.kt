/*
 * A LocationStore on its own named Realm that holds at most one visit point. write empties the
 * table and inserts the new point in one transaction. getInstance shares one store and opens a new
 * one once the old Realm is closed.
 */
package app.data

import com.dalrinex.digitalpage.model.DpVisitLocation
import com.dalrinex.digitalpage.model.RealmQueryCondition
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

/**
 * Keeps the latest visit point only: each write replaces what the store held.
 */
class RecentLocationLogStore : LocationStore {

    /**
     * Queries and writes are allowed on the UI thread, so the main thread may call this store
     * directly.
     */
    private val realm: Realm = Realm.getInstance(
        RealmConfiguration.Builder().name("DpRecentLocationLog").allowQueriesOnUiThread(true).allowWritesOnUiThread(true).build()
    )

    override fun close() {
        realm.close()
    }

    /**
     * The result is live and bound to this Realm, so it cannot be read after close().
     */
    override fun loadAll(): RealmResults<DpVisitLocation> = realm.where(DpVisitLocation::class.java).findAll()

    override fun write(o: Any) {
        realm.executeTransaction { transactionRealm ->
            transactionRealm.where(DpVisitLocation::class.java).findAll().deleteAllFromRealm()
            // Anything but a DpVisitLocation throws ClassCastException here, and
            // executeTransaction then cancels the whole transaction, delete included.
            transactionRealm.insert(o as DpVisitLocation)
        }
    }

    override fun delete(condition: RealmQueryCondition) {
        realm.executeTransaction { it.where(DpVisitLocation::class.java).findAll().deleteAllFromRealm() }
    }

    companion object {
        private var instance: RecentLocationLogStore? = null

        /** The open store; after close() a new one is opened on the same Realm. */
        @Synchronized
        fun getInstance(): RecentLocationLogStore {
            // A closed store can no longer query, so it is replaced rather than returned.
            val current = instance?.takeUnless { it.realm.isClosed } ?: RecentLocationLogStore()
            instance = current
            return current
        }
    }
}
