/*
 * Works the same way as the small voice widget, but uses the regular simple_widget_voice_page
 * layout and the widget_voice_layout tap target. Each widget id becomes the request code of a
 * PendingIntent that opens MainActivity with the quick-create voice action.
 */
package com.dalrinex.digitalpage.widget.quickPage

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.R

class VoicePageWidgetProvider: AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // 모든 위젯 인스턴스 업데이트
        for (widgetId in appWidgetIds) {
            // VOICE 버튼 클릭 인텐트 설정
            val pageIntent = Intent(context, MainActivity::class.java).apply {
                action = "digitalpage://digitalpage.quickcreate/voice"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // The intents differ only by this request code, so using the widget id keeps one
            // PendingIntent per widget. FLAG_UPDATE_CURRENT lets a repeated update replace the
            // existing PendingIntent instead of adding another.
            val pendingIntent = android.app.PendingIntent.getActivity(
                context, widgetId, pageIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )

            val views = RemoteViews(context.packageName, R.layout.simple_widget_voice_page).apply {
                // 클릭 이벤트 등록
                setOnClickPendingIntent(R.id.widget_voice_layout, pendingIntent)
            }

            // 위젯 업데이트
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }
}
