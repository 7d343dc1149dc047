package com.dalrinex.digitalpage.widget.quickPage

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.R

/**
 * 모든 버튼이 포함된 홈 화면 위젯 프로바이더
 */
class AllPageWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * Identical to the AllPageSmallWidgetProvider constants; MainActivity receives these
         * strings as the launch action whichever widget size was tapped.
         */
        const val ACTION_TODAY = "digitalpage://digitalpage.quickcreate/today"
        const val ACTION_VOICE = "digitalpage://digitalpage.quickcreate/voice"
        const val ACTION_PAGE = "digitalpage://digitalpage.quickcreate/page"
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // 모든 위젯 인스턴스 업데이트
        for (widgetId in appWidgetIds) {
            // Rebuilt for every instance, so all click bindings are applied anew on each update.
            val views = RemoteViews(context.packageName, R.layout.simple_widget_all_page)

            // TODAY 버튼 클릭 인텐트 설정
            val todayIntent = Intent(context, AllPageWidgetProvider::class.java).apply {
                action = ACTION_TODAY
            }
            // Use widget id to create a unique request code per widget instance
            val requestCode = widgetId * 100 + 1  // Unique code for TODAY button
            val todayPendingIntent = android.app.PendingIntent.getBroadcast(
                context,
                requestCode,
                todayIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_page_button, todayPendingIntent)

            // VOICE 버튼 클릭 인텐트 설정
            val voiceIntent = Intent(context, AllPageWidgetProvider::class.java).apply {
                action = ACTION_VOICE
            }
            val voiceRequestCode = widgetId * 100 + 2  // Unique code for VOICE button
            val voicePendingIntent = android.app.PendingIntent.getBroadcast(
                context,
                voiceRequestCode,
                voiceIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_voice_button, voicePendingIntent)

            // PAGE 버튼 클릭 인텐트 설정
            val pageIntent = Intent(context, AllPageWidgetProvider::class.java).apply {
                action = ACTION_PAGE
            }
            val pageRequestCode = widgetId * 100 + 3  // Unique code for PAGE button
            val pagePendingIntent = android.app.PendingIntent.getBroadcast(
                context,
                pageRequestCode,
                pageIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_create_button, pagePendingIntent)

            // 위젯 업데이트
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    /**
     * super.onReceive routes standard widget broadcasts to onUpdate, and those broadcasts still
     * fall through to the else log below.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // Intents with a null action stop here once super has run.
        val action = intent.action ?: return
        when (action) {
            ACTION_TODAY -> {
                // 앱 실행하면서 TODAY 버튼 동작 수행
                handleButtonClick(context, ACTION_TODAY)
            }
            ACTION_VOICE -> {
                // 앱 실행하면서 VOICE 버튼 동작 수행
                handleButtonClick(context, ACTION_VOICE)
            }
            ACTION_PAGE -> {
                // 앱 실행하면서 PAGE 버튼 동작 수행
                handleButtonClick(context, ACTION_PAGE)
            }
            else -> {
                Log.d("AllPageWidgetProvider", "Unknown action: $action")
            }
        }
    }

    /**
     * 버튼 클릭 처리를 위한 Activity 실행 함수
     */
    private fun handleButtonClick(context: Context, action: String) {
        // Started from a receiver, so NEW_TASK is needed; SINGLE_TOP avoids a second MainActivity
        // when one is already on top.
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            this.action = action
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        context.startActivity(launchIntent)
    }
}
