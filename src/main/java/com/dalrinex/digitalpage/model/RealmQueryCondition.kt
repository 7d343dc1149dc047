/*
 * Base for query conditions; each subclass must report which condition type it represents.
 */
package com.dalrinex.digitalpage.model

abstract class RealmQueryCondition {
    abstract val type: RealmQueryConditionType
}
