/*
 * Drives a home-screen widget that shows either a plain greeting or a set of business buttons,
 * depending on whether the stored user has an activated third-party company in the local database.
 * onUpdate reads the user id and runs the database check on an IO coroutine. It then switches to
 * the main thread and calls updateWidget for each widget id. updateWidget sets view visibility,
 * points each button at a deep-link PendingIntent, and makes the root view open the main activity.
 * A broadcast with the force-update action re-runs onUpdate for every instance of this provider.
 */
package com.dalrinex.digitalpage.widget.footprint

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.data.local.AppDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FootPrintWidgetProvider : AppWidgetProvider() {

  /**
   * 업무용 인지 확인 (활성화된 3자사가 1개 이상 확인이 되면 업무용)
   */
  private suspend fun checkIsBusinessType(context: Context, userId: String): Boolean {
      // Any exception from opening or querying the database is printed and treated as not
      // business, so a failure falls back to the plain greeting layout.
      return try {
          val db = AppDatabase.getInstance(context, userId)
          // A null database or DAO makes the count default to 0, giving false. For example,
          // companies with activateState 0, 2 and 0 give a count of 1, so the result is true.
          val companies = db?.thirdPartyCompany()?.getThirdPartyCompany()
          (companies?.count{it.activateState > 0} ?: 0) > 0
      } catch (e: Exception) {
          e.printStackTrace()
          false
      }
  }

  /**
   * 앱 열기
   */
  private fun getAppOpenPendingIntent(context: Context): PendingIntent {
    val intent = Intent(context, MainActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
    // The fixed request code 9999 keeps a single app-open PendingIntent, and FLAG_UPDATE_CURRENT
    // refreshes it instead of creating another.
    return PendingIntent.getActivity(
      context, 9999,
      intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * 위젯 이벤트용 딥링크 열기
   */
  private fun getPendingIntent(context: Context, uri: String): PendingIntent {
    val intent = Intent(context, MainActivity::class.java).apply {
      action = Intent.ACTION_VIEW
      data = Uri.parse(uri)
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }

    // The request code comes from the URI, so the same link always maps to the same PendingIntent,
    // which FLAG_UPDATE_CURRENT refreshes.
    return PendingIntent.getActivity(
      context, uri.hashCode(),
      intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * 사용자 정보
   */
  private fun getUserId(context: Context): String? {
    // Returns null when no user id is stored, and onUpdate then treats the user as non-business.
    val flutterPref = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    return flutterPref.getString("flutter._PreferenceKey.userId", null)
  }

  fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, isBusiness: Boolean) {
    val remoteViews = RemoteViews(context.packageName, R.layout.widget_footprint)

    // Both branches set all five views explicitly, so each update fully determines which mode is
    // shown.
    if (isBusiness) {
      remoteViews.setViewVisibility(R.id.hello_widget,View.GONE)
      remoteViews.setViewVisibility(R.id.widget_business_hello,View.VISIBLE)
      remoteViews.setViewVisibility(R.id.widget_business_check_in_button,View.VISIBLE)
      remoteViews.setViewVisibility(R.id.widget_business_check_out_button,View.VISIBLE)
      remoteViews.setViewVisibility(R.id.widget_business_meeting_button,View.VISIBLE)
    } else {
      remoteViews.setViewVisibility(R.id.hello_widget,View.VISIBLE)
      remoteViews.setViewVisibility(R.id.widget_business_hello,View.GONE)
      remoteViews.setViewVisibility(R.id.widget_business_check_in_button,View.GONE)
      remoteViews.setViewVisibility(R.id.widget_business_check_out_button,View.GONE)
      remoteViews.setViewVisibility(R.id.widget_business_meeting_button,View.GONE)
    }

    // footprint
    val pageName = "digitalpage://digitalpage.footprint"
    remoteViews.setOnClickPendingIntent(R.id.hello_widget, getPendingIntent(context, "$pageName/foot"))
    remoteViews.setOnClickPendingIntent(R.id.widget_business_hello, getPendingIntent(context, "$pageName/foot"))
    remoteViews.setOnClickPendingIntent(R.id.widget_business_check_in_button, getPendingIntent(context, "$pageName/checkin"))
    remoteViews.setOnClickPendingIntent(R.id.widget_business_check_out_button, getPendingIntent(context, "$pageName/checkout"))
    remoteViews.setOnClickPendingIntent(R.id.widget_business_meeting_button, getPendingIntent(context, "$pageName/meeting"))

    // open
    remoteViews.setOnClickPendingIntent(R.id.base, getAppOpenPendingIntent(context))

    // Replaces the whole view for this widget id with the one built above.
    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
   }

  override fun onReceive(context: Context, intent: Intent) {
    super.onReceive(context, intent)
    // Other actions are handled only by super, which passes standard widget broadcasts on to
    // callbacks such as onUpdate.
    if (intent.action == "com.dalrinex.digitalpage.widget.FORCE_UPDATE") {
      val appWidgetManager = AppWidgetManager.getInstance(context)
      val appWidgetIds = appWidgetManager.getAppWidgetIds(
        ComponentName(context.packageName, FootPrintWidgetProvider::class.java.name)
      )
      onUpdate(context, appWidgetManager, appWidgetIds)
    }
  }

  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    super.onUpdate(context, appWidgetManager, appWidgetIds)
    CoroutineScope(Dispatchers.IO).launch {
      // The database check runs off the main thread and is done once for all ids; with no user id
      // it is skipped and isBusiness is false.
      val isBusiness = getUserId(context)?.let{checkIsBusinessType(context, it)} ?: false
      // Update the widgets on the main thread
      withContext(Dispatchers.Main) {
        // An empty appWidgetIds array leaves every widget unchanged.
        for (appWidgetId in appWidgetIds) {
          updateWidget(context, appWidgetManager, appWidgetId, isBusiness)
        }
      }


    }

  }
}
