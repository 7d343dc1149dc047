/*
 * Runs as a foreground service that keeps a LocationTracker receiving location updates from the
 * first start command until the service is destroyed. onCreate posts the persistent notification
 * and enters the foreground. Each onStartCommand then builds the tracker if needed and starts its
 * updates, and onDestroy stops them.
 */
package com.dalrinex.digitalpage.service

import androidx.core.app.NotificationCompat
import app.location.LocationTracker
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.dalrinex.digitalpage.R

class ActivityLogService : Service() {
    lateinit var placePageObserver:LocationTracker
    private fun startService() {
        // The tracker is built once per service instance, so repeated start commands reuse the
        // same one.
        if (!::placePageObserver.isInitialized) placePageObserver = LocationTracker(this)
        placePageObserver.startLocationUpdates()
    }
    override fun onCreate() {
        super.onCreate()
        val CHANNEL_ID = "com.dalrinex.digitalpage"
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentText("수집된 활동 내역으로 페이지를 자동 생성하거나 손쉽게 페이지를 만들 수 있게 도와드립니다.(활동로그 수집 중: 일정, 연락처, 사진)")
            .setContentTitle("페이지 생성 도우미") //서비스 공지
            .setSmallIcon(R.drawable.dp_icon_small) // 로고
            .build()
        // The notification id is the current millis modulo 10000, plus one, so it is always in
        // 1..10000 (startForeground refuses 0).
        startForeground(
            (System.currentTimeMillis() % 10000).toInt() + 1, notification
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requires that onStartCommand has already built the tracker.
        placePageObserver.stopLocationUpdates()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startService()
        // START_NOT_STICKY means the system does not recreate the service after killing it until
        // it is started again.
        return START_NOT_STICKY
    }
}
