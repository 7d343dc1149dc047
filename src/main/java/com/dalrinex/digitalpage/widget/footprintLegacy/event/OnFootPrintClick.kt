/*
 * Base class for footprint click handlers. onClick logs the click and passes the place name,
 * address, coordinates and view straight to the subclass's clickProcess, returning the coroutine
 * Job that clickProcess starts. Subclasses also implement postExecuteCallbackSaveFootPrint, a
 * suspend callback that receives the save result, the note if there is one, the business flag and
 * any exception.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy.event

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import app.data.PreferenceRepository
import app.data.RepositoryBase
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.widget.footprintLegacy.FootPrintView
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Job

abstract class OnFootPrintClick (
    val context: Context,
    val preferenceRepository: PreferenceRepository,
    val footprintRepository: RepositoryBase
) {

    @SuppressLint("RestrictedApi")
    fun onClick(placeName: String, placeAddress: String, latLng: LatLng, view: FootPrintView): Job {
        Log.i("jdoe", "onFootPrintClick > onClick")

        return clickProcess(placeName, placeAddress, latLng, view)
    }

    abstract fun clickProcess(
        placeName: String,
        placeAddress: String,
        latLng: LatLng,
        view: FootPrintView
    ): Job

    abstract suspend fun postExecuteCallbackSaveFootPrint(
        result: Boolean,
        view: FootPrintView,
        note: NoteDTO?,
        isBusiness: Boolean,
        exception: Exception?
    )
}
