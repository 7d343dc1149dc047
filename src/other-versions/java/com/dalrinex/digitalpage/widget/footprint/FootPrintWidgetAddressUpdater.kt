/*
 * Builds the footprint widget's RemoteViews, with a broadcast PendingIntent on each button and on
 * the icon, and pushes a new place name and address into every placed instance of the widget.
 * updateAddressView first saves the place and coordinates to preferences. It then gets a fresh
 * layout from getRemoteView, fills in the address text and hands that view to AppWidgetManager for
 * each widget id.
 */
package com.dalrinex.digitalpage.widget.footprint

import android.app.Application
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.data.local.PreferenceHelper
import com.dalrinex.digitalpage.model.DpAddress

class FootPrintWidgetAddressUpdater {
    companion object {
        /**
         * Creates a complete layout on every call rather than patching an existing one, because
         * updateAppWidget replaces the whole view, so every click target must be wired here or it
         * would lose its handler. Each broadcast targets FootprintWidgetProvider with its own
         * action string.
         */
        private fun getRemoteView(context: Context): RemoteViews {

            val remoteViews = RemoteViews(context.packageName, R.layout.footprint_widget_layout)

            // FootPrint Buttons
            // Save Button
            val saveButtonIntent = Intent(context, FootprintWidgetProvider::class.java).apply {
                action = "com.dalrinex.digitalpage.widget.SAVE_BUTTON_CLICKED"
            }
            // Request codes 1001 through 1007 differ per button so each PendingIntent stays
            // distinct, since intents with the same component, action and code resolve to one
            // shared PendingIntent. FLAG_IMMUTABLE is required for apps targeting Android 12 and
            // later, and FLAG_UPDATE_CURRENT reuses a matching PendingIntent while refreshing its
            // extras.
            val saveButtonPendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                saveButtonIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.save_button,
                saveButtonPendingIntent
            )
            // SaveStatistics Button (Statistics)
            val saveStatisticsButtonIntent = Intent(context, FootprintWidgetProvider::class.java).apply {
                action = "com.dalrinex.digitalpage.widget.SAVE_BUTTON_CLICKED"
            }
            val saveStatisticsButtonPendingIntent = PendingIntent.getBroadcast(
                context,
                1002,
                saveStatisticsButtonIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.save_statistics_button,
                saveStatisticsButtonPendingIntent
            )
            // SaveCheckIn Button
            val saveCheckInButtonIntent = Intent(context, FootprintWidgetProvider::class.java).apply {
                action = "com.dalrinex.digitalpage.widget.CHECK_IN_BUTTON_CLICKED"
            }
            val saveCheckInButtonPendingIntent = PendingIntent.getBroadcast(
                context,
                1003,
                saveCheckInButtonIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.save_checkIn_button,
                saveCheckInButtonPendingIntent
            )
            // SaveCheckOut Button
            val saveCheckOutButtonIntent = Intent(context, FootprintWidgetProvider::class.java).apply {
                action = "com.dalrinex.digitalpage.widget.SAVE_CHECK_OUT_BUTTON_CLICKED"
            }
            val saveCheckOutButtonPendingIntent = PendingIntent.getBroadcast(
                context,
                1004,
                saveCheckOutButtonIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.save_checkOut_button,
                saveCheckOutButtonPendingIntent
            )
            // SaveMeeting Button
            val saveMeetingButtonIntent = Intent(context, FootprintWidgetProvider::class.java).apply {
                action = "com.dalrinex.digitalpage.widget.SAVE_MEETING_BUTTON_CLICKED"
            }
            val saveMeetingButtonPendingIntent = PendingIntent.getBroadcast(
                context,
                1005,
                saveMeetingButtonIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.save_meeting_button,
                saveMeetingButtonPendingIntent
            )

            // Refresh Button
            val refreshButtonIntent = Intent(context, FootprintWidgetProvider::class.java).apply {
                action = "com.dalrinex.digitalpage.widget.REFRESH_BUTTON_CLICKED"
            }
            val refreshButtonPendingIntent = PendingIntent.getBroadcast(
                context,
                1006,
                refreshButtonIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.refresh_button,
                refreshButtonPendingIntent
            )

            // App
            val appIntent = Intent(context, FootprintWidgetProvider::class.java).apply {
                action = "com.dalrinex.digitalpage.widget_OPEN_APPLICATION"
            }
            // The icon tap is also a broadcast to the provider, not a direct activity launch, so
            // handling of this action is left to the provider's receiver.
            val appPendingIntent = PendingIntent.getBroadcast(
                context,
                1007,
                appIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.iv_iconLayout, appPendingIntent
            )

            return remoteViews
        }

        /**
         * The place name falls back to empty when majorName is null. The saved address comes from
         * addressDbType, while the displayed text uses address.
         */
        fun updateAddressView(application: Application, dpAddress: DpAddress, location: Location){
            val so_placeName = dpAddress.majorName ?:""
            val so_address = dpAddress.addressDbType
            val dp_address = dpAddress.address
            val curLatitude = location.latitude
            val curLongitude = location.longitude

            // Returns before any preference write when both name and address are missing. For
            // example, a null majorName with a null address stops here, while a name alone or an
            // address alone passes.
            if (so_placeName.isEmpty() && dp_address.isNullOrEmpty()) {
                Log.w("WidgetUpdate", "No Place Name or Address found. Skipping update.")
                return
            }

            // The preference writes happen before the try block, so they remain even if building
            // or pushing the view throws below.
            val preferenceHelper = PreferenceHelper(application.applicationContext)
            preferenceHelper.savePreference("widget.footprint.name", so_placeName)
            preferenceHelper.savePreference("widget.footprint.address", so_address)
            // Coordinates are stored as text from Double.toString, for example 37.5665 becomes the
            // string 37.5665, so any reader must parse them back.
            preferenceHelper.savePreference("widget.footprint.latitude", curLatitude.toString())
            preferenceHelper.savePreference("widget.footprint.longitude", curLongitude.toString())

            try {
                val remoteView = getRemoteView(application.applicationContext)

                // The name and address are joined with a comma and space, so the name Station and
                // the address Main St display as Station, Main St.
                remoteView.setTextViewText(
                    R.id.tv_address,
                    "$so_placeName, $dp_address"
                )
                remoteView.setViewVisibility(R.id.tv_address, View.VISIBLE)

                remoteView.setViewVisibility(R.id.tv_noticeMessage, View.VISIBLE)

                val componentName = ComponentName(application, FootprintWidgetProvider::class.java)
                val appWidgetManager = AppWidgetManager.getInstance(application.applicationContext)
                // getAppWidgetIds returns an empty array when no footprint widget is placed, so
                // the loop then does nothing. Each id receives the same RemoteViews instance.
                appWidgetManager.getAppWidgetIds(componentName).also { appWidgetIds ->
                    for (appWidgetId in appWidgetIds) {
                        appWidgetManager.updateAppWidget(appWidgetId, remoteView) // remoteView 전달
                    }
                }
            } catch (e: Exception) {
                // Any failure is logged and swallowed here, so callers get no signal that the
                // widgets were not updated.
                Log.e("WidgetUpdate", "Failed Refresh View: "+ e.message)
                e.printStackTrace()
            }

        }
    }
}
