/*
 * Shared empty-string constant used as the fallback whenever display text is missing.
 */
package com.dalrinex.digitalpage.model

const val EMPTY_STRING = ""
