/*
 * Declares the five states a footprint widget button can take.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy.event

// 버튼 상태 정의
enum class FootPrintButtonState {
    NORMAL,
    CHECK_IN,
    CHECK_OUT,
    MEETING,
    REFRESH
}
