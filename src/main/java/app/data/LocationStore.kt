/*
 * Storage contract for visit points: load them all, write one object, delete by a condition, and
 * close.
 */
package app.data

import com.dalrinex.digitalpage.model.DpVisitLocation
import com.dalrinex.digitalpage.model.RealmQueryCondition

/**
 * A Realm store of visit points.
 */
interface LocationStore {
    fun close()

    fun loadAll(): List<DpVisitLocation>?

    fun write(o: Any)

    fun delete(condition: RealmQueryCondition)
}
