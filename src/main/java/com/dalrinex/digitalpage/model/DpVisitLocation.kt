/*
 * Realm-persisted visit record holding optional coordinates plus arrival and departure times
 * stored as strings.
 */
package com.dalrinex.digitalpage.model

import io.realm.RealmObject

open class DpVisitLocation(var latitude:Double? = null, var longitude:Double? = null, var arrivalDateTime:String? = null, var departureDateTime:String? = null) :
    RealmObject()
