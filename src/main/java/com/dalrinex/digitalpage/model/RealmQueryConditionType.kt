/*
 * Lists the kinds of query condition; VisitLocation is the only kind defined.
 */
package com.dalrinex.digitalpage.model

enum class RealmQueryConditionType {
    VisitLocation
}
