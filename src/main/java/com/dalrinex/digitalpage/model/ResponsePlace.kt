/*
 * Callback pair that delivers either a resolved current place or a thrown error.
 */
package com.dalrinex.digitalpage.model

interface ResponsePlace {
    fun onCurrentPlace(place : Place)
    fun onThrowException(throwable : Throwable)
}
