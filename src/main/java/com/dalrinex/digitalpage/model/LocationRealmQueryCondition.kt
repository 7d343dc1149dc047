/*
 * Query condition carrying a condition type plus a date string for exceptions.
 */
package com.dalrinex.digitalpage.model

open class LocationRealmQueryCondition(override val type: RealmQueryConditionType, val exceptionDate:String): RealmQueryCondition()
