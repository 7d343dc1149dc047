/*
 * Widget provider whose onUpdate, for every widget id, inflates the small voice layout and makes
 * the whole layout open MainActivity with the quick-create voice action. The widget id serves as
 * the request code, so each instance holds its own PendingIntent. NEW_TASK is required to start an
 * activity from a non-activity context, and SINGLE_TOP reuses MainActivity when it is already on
 * top.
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

class VoicePageSmallWidgetProvider: AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // 모든 위젯 인스턴스 업데이트
        for (widgetId in appWidgetIds) {
            // VOICE 버튼 클릭 인텐트 설정
            val pageIntent = Intent(context, MainActivity::class.java).apply {
                action = "digitalpage://digitalpage.quickcreate/voice"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                context, widgetId, pageIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val views = RemoteViews(context.packageName, R.layout.simple_widget_voice_page_small).apply {
                // 클릭 이벤트 등록
                setOnClickPendingIntent(R.id.widget_voice_layout_small, pendingIntent)
            }

            // 위젯 업데이트
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }
}
