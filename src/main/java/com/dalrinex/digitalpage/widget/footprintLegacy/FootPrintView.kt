/*
 * Declares the widget-side operations a presenter drives: refresh progress, address text, button
 * layouts and click wiring, and alert, failure and success notices. Most methods take a Context
 * because the widget is redrawn through that context, not held as a live view.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy

import android.content.Context
import android.widget.RemoteViews
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState

interface FootPrintView {

    fun setRefreshStart(context: Context)

    fun setRefreshFinish(context: Context, isBusiness: Boolean)

    /**
     * The text comes from a string resource id, not from a literal string.
     */
    fun setAddressViewText(context: Context, stringId: Int)

    fun setAddressAndPlace(context: Context, name: String, address: String, isBusiness: Boolean)

    /**
     * isBusiness picks which button layout is set up.
     */
    fun initFootPrintButtonLayout(context: Context, isBusiness: Boolean)

    fun initFootPrintButtonAll(context: Context, isBusiness: Boolean)

    // initialize view
    fun initRemoteViewFootPrintButtonLayout(remoteViews: RemoteViews, isBusiness: Boolean)

    fun initRefreshButton(context: Context)

    fun setClickListenerRefreshButton(context: Context)

    fun disableFootPrintButtons(context: Context)

    fun setClickListenerFootPrintButtons(context: Context)

    fun showAlertDialog(context: Context, type: Int)

    /**
     * The error that stopped the save is passed in so the view can report it.
     */
    fun notifySaveFail(context: Context, e: Throwable)

    /**
     * The saved note comes back along with the pressed button's state, so the view can show what
     * was stored.
     */
    fun notifySaveSuccess(context: Context, state: FootPrintButtonState, note: NoteDTO, isBusiness: Boolean)
}
