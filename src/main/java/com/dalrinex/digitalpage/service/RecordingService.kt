/*
 * Foreground service that keeps one ongoing notification showing a recording's elapsed time.
 * onCreate creates the channel before any notification is posted. Intents drive onStartCommand:
 * ACTION_START promotes the service to the foreground at 00:00. ACTION_PAUSE, ACTION_TIME_REACHED
 * and ACTION_UPDATE repost notification 1 with a title built from the "durationInMs" extra, and
 * ACTION_STOP stops the service. Tapping the notification brings MainActivity back.
 */
package com.dalrinex.digitalpage.service

import androidx.core.app.NotificationCompat

import androidx.core.content.ContextCompat

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.R

import java.util.concurrent.TimeUnit

class RecordingService : Service() {

    private lateinit var notificationManager: NotificationManager

    companion object {
        const val ACTION_START = "ACTION_START"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_TIME_REACHED = "ACTION_TIME_REACHED"
        const val ACTION_UPDATE = "ACTION_UPDATE"
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds, and
     * FLAG_IMMUTABLE satisfies newer Android's requirement to state mutability.
     */
    private fun createLaunchAppIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java)
        // Brings an existing MainActivity to the front instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

        return PendingIntent.getActivity(this, 0, intent, flags)
    }

    @SuppressLint("DefaultLocale")
    private fun createNotification(durationInMs: Int, actionType: String): Notification {
        val intent: PendingIntent = createLaunchAppIntent()

        // For 125000 ms, minutes is 2 and seconds is 125 % 60 = 5, giving "02:05"; minutes are not
        // capped, so 3900000 ms shows "65:00".
        val minutes: Long = TimeUnit.MILLISECONDS.toMinutes(durationInMs.toLong())
        val seconds: Long = TimeUnit.MILLISECONDS.toSeconds(durationInMs.toLong()) % 60
        val formattedTime = String.format("%02d:%02d", minutes, seconds)

        // This channel id must match the one registered in createNotificationChannel. Ongoing
        // keeps the notification from being swiped away, and alert-once keeps repeated updates
        // silent.
        val notification: NotificationCompat.Builder =
            NotificationCompat.Builder(this, "com.dalrinex.digitalpage.recording")
                .setSmallIcon(R.drawable.fp_n_wink)
                .setColor(ContextCompat.getColor(this, R.color.basic_icon_normal))
                .setContentIntent(intent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)

        // ACTION_START and ACTION_UPDATE both fall to the else branch and share the start title.
        return when (actionType) {
            ACTION_PAUSE -> notification.setContentTitle("${getString(R.string.pause_notification)} $formattedTime")
                .build()

            ACTION_TIME_REACHED -> notification.setContentTitle("${getString(R.string.time_reached_notification)} $formattedTime")
                .build()

            else -> notification.setContentTitle("${getString(R.string.start_notification)} $formattedTime")
                .build()
        }
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; on older versions the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound.
            val serviceChannel = NotificationChannel(
                "com.dalrinex.digitalpage.recording",
                "Recording Service Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(serviceChannel)
        }
    }

    override fun onCreate() {
        super.onCreate()

        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // Uses id 1, the same id the other actions post with, so each update replaces this
                // notification.
                startForeground(1, createNotification(0, ACTION_START))
            }

            ACTION_STOP -> {
                stopSelf()
            }

            ACTION_PAUSE -> {
                // A missing extra shows 00:00.
                val durationInMs = intent.getIntExtra("durationInMs", 0)
                val notification = createNotification(durationInMs, ACTION_PAUSE)
                notificationManager.notify(1, notification)
            }

            ACTION_TIME_REACHED -> {
                val durationInMs = intent.getIntExtra("durationInMs", 0)
                val notification = createNotification(durationInMs, ACTION_TIME_REACHED)
                notificationManager.notify(1, notification)
            }

            ACTION_UPDATE -> {
                // The default here is -1, but TimeUnit truncates toward zero, so a missing extra
                // also shows 00:00.
                val durationInMs = intent.getIntExtra("durationInMs", -1)
                val notification = createNotification(durationInMs, ACTION_UPDATE)
                notificationManager.notify(1, notification)
            }
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported; the service is only driven by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
