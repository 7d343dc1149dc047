/*
 * Shows the current place and address on every footprint widget instance and saves that place to
 * preferences. updateAddressView first checks that a name or an address is present. It then stores
 * the name, address type and coordinates, and builds a fresh widget layout through getRemoteView.
 * That layout has every button's broadcast reattached. Finally it fills in the address text and
 * pushes the same views to each widget id that the provider owns. The preference writes happen
 * before the view update, so they stay in place even when the redraw fails.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy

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

/**
 * FootPrint 위젯 주소 정보 업데이트 유틸리티
 * - placeName, address 를 텍스트로 화면에 표시
 */
class FootPrintWidgetAddressUpdater {
    /**
     * Both members live in the companion, so callers use them through the class without creating
     * an instance.
     */
    companion object {

        /**
         * Builds a new widget layout with every click target attached. Each button has its own
         * request code, so each gets a separate PendingIntent even when two buttons
         * send the same action. FLAG_IMMUTABLE is required when targeting Android 12 or later.
         */
        private fun getRemoteView(context: Context): RemoteViews {
            // A new layout is built on every call, and updateAppWidget replaces the whole widget
            // with it. For that reason every click target below must be attached again each time,
            // or the redrawn buttons would have no handler.
            val remoteView = RemoteViews(context.packageName, R.layout.widget_foot_print)

            // 클릭 리스너 연결
            // 1. 노트 / 출근 / 퇴근 / 미팅 버튼
            var clickIntent =
                Intent(context, FootprintWidgetProvider::class.java).apply { action = "com.dalrinex.digitalpage.widget.SAVE_BUTTON_CLICKED" }
            // The general and store note buttons send the same save action and differ only in
            // request code.
            remoteView.setOnClickPendingIntent(
                R.id.imgFootPrintBtnNoteGeneral,
                PendingIntent.getBroadcast(
                    context,
                    FootprintWidgetProvider.saveRequestCode,
                    clickIntent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
            )
            // A new Intent object is made for each button instead of changing the previous one,
            // which is already held by its PendingIntent.
            clickIntent = Intent(context, FootprintWidgetProvider::class.java).apply { action = "com.dalrinex.digitalpage.widget.SAVE_BUTTON_CLICKED" }
            remoteView.setOnClickPendingIntent(
                R.id.imgFootPrintBtnNoteStore,
                PendingIntent.getBroadcast(
                    context,
                    FootprintWidgetProvider.saveNoBusinessRequestCode,
                    clickIntent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
            )
            // Check-in, check-out and meeting each have their own action string, so the provider
            // can tell them apart from the intent alone.
            clickIntent = Intent(context, FootprintWidgetProvider::class.java).apply { action = "com.dalrinex.digitalpage.widget.SAVE_CHECK_IN_BUTTON_CLICKED" }
            remoteView.setOnClickPendingIntent(
                R.id.imgFootPrintBtnCheckIn,
                PendingIntent.getBroadcast(
                    context,
                    FootprintWidgetProvider.checkInRequestCode,
                    clickIntent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
            )
            clickIntent = Intent(context, FootprintWidgetProvider::class.java).apply { action = "com.dalrinex.digitalpage.widget.SAVE_CHECK_OUT_BUTTON_CLICKED" }
            remoteView.setOnClickPendingIntent(
                R.id.imgFootPrintBtnCheckOut,
                PendingIntent.getBroadcast(
                    context,
                    FootprintWidgetProvider.checkOutRequestCode,
                    clickIntent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
            )
            clickIntent = Intent(context, FootprintWidgetProvider::class.java).apply { action = "com.dalrinex.digitalpage.widget.SAVE_MEETING_BUTTON_CLICKED" }
            remoteView.setOnClickPendingIntent(
                R.id.imgFootPrintBtnMeeting,
                PendingIntent.getBroadcast(
                    context,
                    FootprintWidgetProvider.meetingRequestCode,
                    clickIntent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
            )

            // 2. 새로고침 버튼
            clickIntent = Intent(context, FootprintWidgetProvider::class.java).apply { action = "com.dalrinex.digitalpage.widget.REFRESH_BUTTON_CLICKED" }
            // The refresh button sends its own action to the provider rather than redrawing here.
            remoteView.setOnClickPendingIntent(
                R.id.imgFootPrintBtnRefresh,
                PendingIntent.getBroadcast(
                    context,
                    FootprintWidgetProvider.refreshRequestCode,
                    clickIntent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
            )

            // 3. 본문 / 앱 열기
            clickIntent = Intent(context, FootprintWidgetProvider::class.java).apply { action = "com.dalrinex.digitalpage.widget_OPEN_APPLICATION" }
            // A tap on the widget body is delivered as a broadcast to the provider, not as a
            // direct activity launch.
            remoteView.setOnClickPendingIntent(
                R.id.linearFootPrintBody,
                PendingIntent.getBroadcast(
                    context,
                    FootprintWidgetProvider.startRequestCode,
                    clickIntent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
            )

            // RemoteView 최종 반환
            return remoteView
        }


        /**
         * This reads only majorName, addressDbType and address from the address, and only latitude
         * and longitude from the location.
         */
        fun updateAddressView(
            application: Application,
            dpAddress: DpAddress,
            location: Location
        ) {
            // A null majorName becomes an empty string, so the emptiness check and the join below
            // treat it like a missing name.
            val placeName = dpAddress.majorName ?: ""
            val addressDbType = dpAddress.addressDbType
            val addressString = dpAddress.address // 도로명 주소 등 보여줄 주소
            val latitude = location.latitude
            val longitude = location.longitude


            // The update is skipped only when both name and address are missing. A name with no
            // address, or an address with no name, still goes through. On a skip nothing is saved,
            // so earlier preference values are kept.
            if (placeName.isEmpty() && (addressString == null || addressString.isEmpty())) {
                Log.w("WidgetUpdate", "No Place Name or Address found. Skipping update.")
                return
            }


            val applicationContext = application.applicationContext

            val preferenceHelper = PreferenceHelper(applicationContext)
            preferenceHelper.savePreference("widget.footprint.name", placeName)
            // The address key is given addressDbType, while the widget text below uses address.
            preferenceHelper.savePreference("widget.footprint.address", addressDbType)
            // Coordinates are saved as strings, so 37.5665 is stored as "37.5665" and must be
            // parsed back when read.
            preferenceHelper.savePreference("widget.footprint.latitude", latitude.toString())
            preferenceHelper.savePreference("widget.footprint.longitude", longitude.toString())



            try {
                // The application context is passed so the PendingIntents are not tied to a
                // shorter-lived context.
                val remoteViews = getRemoteView(application.applicationContext)

                // A name of "Office" with the address "Seoul" shows as "Office, Seoul"; an empty
                // part is left out with its comma.
                val addressToShow = listOf(placeName, addressString).filter { it.isNotEmpty() }.joinToString(", ")

                // The text and the button row are made visible explicitly, because the new layout
                // replaces whatever visibility the previous update had set.
                remoteViews.setTextViewText(R.id.textFootPrintAddress, addressToShow)
                remoteViews.setViewVisibility(R.id.textFootPrintAddress, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.linearFootPrintBtnLayout, View.VISIBLE)


                val componentName = ComponentName(application, FootprintWidgetProvider::class.java)
                val appWidgetManager = AppWidgetManager.getInstance(application.applicationContext)
                // If no widget is placed, the array is empty and the loop does nothing.
                val widgetIds = appWidgetManager.getAppWidgetIds(componentName)
                for (id in widgetIds) {
                    // Every instance receives the same RemoteViews, so all placed widgets show the
                    // same place.
                    appWidgetManager.updateAppWidget(id, remoteViews)
                }

            } catch (e: Exception) {
                // Failures are logged and not rethrown, so the caller cannot tell whether the
                // redraw happened.
                Log.e("WidgetUpdate", "Failed Refresh View: ${e.message}", )
                e.printStackTrace()
            }
        }


    }
}
