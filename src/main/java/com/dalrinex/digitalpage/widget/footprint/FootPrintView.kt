/*
 * Declares what a footprint widget view must do: build the button and refresh layouts, attach
 * click handlers, mark refresh start and finish, disable the buttons, and show save results,
 * dialogs or address text. Nearly every call takes a Context, and several also take an isBusiness
 * flag.
 */
package com.dalrinex.digitalpage.widget.footprint

import android.content.Context
import android.widget.RemoteViews

import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState

interface FootPrintView {
    fun initFootPrintButtonAll(context: Context, isBusiness: Boolean)
    fun initFootPrintButtonLayout(context: Context, isBusiness: Boolean)
    fun initRemoteViewFootPrintButtonLayout(remoteViews: RemoteViews, isBusiness: Boolean)

    fun setClickListenerFootPrintButtons(context: Context)
    fun showAlertDialog(context: Context, type: Int)
    fun notifySaveSuccess(context: Context, state: FootPrintButtonState, note: NoteDTO, isBusiness: Boolean)
    /**
     * The error is nullable, so implementations must also handle a failure reported without a
     * Throwable.
     */
    fun notifySaveFail(context:Context, e: Throwable?)

    fun initRefreshButton(context: Context)
    fun setClickListenerRefreshButton(context: Context)
    fun setRefreshStart(context: Context)
    fun setRefreshFinish(context: Context, isBusiness: Boolean)

    fun disableFootPrintButtons(context: Context)

    fun setAddressAndPlace(context: Context, name: String, address: String, isBusiness: Boolean)

    fun setAddressViewText(context: Context, stringId: Int)


}
