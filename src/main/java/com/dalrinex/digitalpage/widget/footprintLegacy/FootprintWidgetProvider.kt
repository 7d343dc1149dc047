package com.dalrinex.digitalpage.widget.footprintLegacy

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared click flag. AtomicBoolean keeps reads and writes consistent across threads.
 */
val clickedFootPrint = AtomicBoolean(false)
