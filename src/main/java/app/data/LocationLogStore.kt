/*
 * Keeps DpVisitLocation records in their own Realm and serves the LocationStore operations load,
 * write and delete. Each operation runs in a Realm transaction on the shared instance. Failures
 * are printed, not thrown, so callers see only a null result or unchanged data.
 */
package app.data

import com.dalrinex.digitalpage.model.DpVisitLocation
import com.dalrinex.digitalpage.model.LocationRealmQueryCondition
import com.dalrinex.digitalpage.model.RealmQueryCondition
import com.dalrinex.digitalpage.model.RealmQueryConditionType
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

/**
 * One Realm is opened when the store is built and shared through the companion instance, so
 * close() ends it for every caller until the next getInstance opens it again.
 */
class LocationLogStore : LocationStore{

    /**
     * Also serves as the Realm file name, so every instance built here opens the same data.
     */
    private val tableName = "DpLocationLog"
    private val realmConfig: RealmConfiguration
    private val realm: Realm

    init{
        // Allowing queries and writes on the UI thread lets these synchronous transactions run
        // when called from the main thread.
        realmConfig = RealmConfiguration.Builder().name(tableName).allowQueriesOnUiThread(true).allowWritesOnUiThread(true).build()
        realm = Realm.getInstance(realmConfig)
    }
    override fun close() {
        realm.close()
    }

    /**
     * Returns live results bound to this Realm, which cannot be read after close(). Null means the
     * query threw.
     */
    override fun loadAll(): RealmResults<DpVisitLocation>?{
        var results: RealmResults<DpVisitLocation>? = null
        try {
            realm.executeTransaction({
                results = it.where(DpVisitLocation::class.java).findAll()
            })
            print("Loaded Data From Realm. . .")
        } catch (ex: Exception) {
            print( "Load Data From Realm Exception : ${ex}" )
        }
        return results
    }

    override fun write(o: Any) {
        // The cast happens outside any try block, so an argument that is not a DpVisitLocation
        // throws ClassCastException to the caller.
        writeLocation(o as DpVisitLocation)
    }

    override fun delete(condition: RealmQueryCondition) {

        // This cast is also outside the try, so any other condition class throws
        // ClassCastException.
        var locationCondition = condition as LocationRealmQueryCondition

        // Conditions of any other type change nothing.
        if (locationCondition.type == RealmQueryConditionType.VisitLocation){
            try {
                // Deletes every location whose arrivalDateTime differs from exceptionDate. For
                // example, rows dated A, B and C with exceptionDate B leave only B.
                realm.executeTransaction({ transactionRealm ->
                    val visitLocations: RealmResults<DpVisitLocation> =
                        transactionRealm
                            .where(DpVisitLocation::class.java).not().equalTo("arrivalDateTime", locationCondition.exceptionDate).findAll()

                    visitLocations.deleteAllFromRealm()
                })
                print("Deleted Data From Realm. . .")
            } catch (ex: Exception) {
                print("Delete Data From Realm Exception : ${ex}")
            }
        }
    }

    fun writeLocation(insertData: DpVisitLocation){
        try {
            // A failed insert is only printed, so the caller cannot tell whether the record was
            // saved.
            realm.executeTransaction({ transactionRealm ->
                transactionRealm.insert(insertData)
            })
            print("Saved Data To Realm. . .")
        } catch (ex: Exception) {
            print("Write Data To Realm Exception : ${ex}" )
        }
    }

    companion object {
        private var instance: LocationLogStore? = null

        /**
         * Every getInstance call returns the same open store; after close() a new one is opened
         * on the same Realm, so a later start writes again.
         */
        @Synchronized
        fun getInstance() : LocationLogStore{
            // A closed instance is replaced rather than reused, because its Realm can no longer
            // run transactions.
            val current = instance?.takeUnless { it.realm.isClosed } ?: LocationLogStore()
            instance = current
            return current
        }
    }
}
