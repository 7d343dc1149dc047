/*
 * Foreground service that owns a DpLocationManager and keeps GPS visit tracking running while it
 * is alive. onCreate builds a notification whose body and whose action button both open the app's
 * launch activity. Each carries a different extra, so the app can tell which one was tapped.
 * onStartCommand starts updates, and onDestroy stops them and closes the stores.
 */
package com.dalrinex.digitalpage.service

import androidx.core.app.NotificationCompat
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.dalrinex.digitalpage.R

class DpLocationService: Service() {
    private val LOCATION_NOTIFICATION_EXTRA_NAME = "tapLocationNotification"
    private val LOCATION_NOTIFICATION_EXTRA_VALUE = "locationNotificationTapped"
    private val LOCATION_NOTIFICATION_CONF_BUTTON_EXTRA_NAME = "tapLocationNotiConfigButton"
    private val LOCATION_NOTIFICATION_CONF_BUTTON_EXTRA_VALUE = "locationNotiConfigButtonTapped"
    lateinit var dpLocationManager: DpLocationManager
    private fun getLaunchIntent(context: Context): Intent? {
        val packageName = context.packageName
        val packageManager = context.packageManager
        Log.d("LocationService",packageManager.getLaunchIntentForPackage(packageName).toString())
        // Returns null when the package has no launch activity; onCreate asserts non-null, so it
        // requires one.
        return packageManager.getLaunchIntentForPackage(packageName)
    }
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    private fun startService() {
        if (!::dpLocationManager.isInitialized) dpLocationManager = DpLocationManager(this)
        dpLocationManager.startLocationUpdate()
        Log.d("locationManager", "start Location Manager")
    }
    override fun onCreate() {
        super.onCreate()

        val launchIntent = getLaunchIntent(this)!!
        launchIntent.putExtra(LOCATION_NOTIFICATION_EXTRA_NAME, LOCATION_NOTIFICATION_EXTRA_VALUE)
        // Request codes 400 and 401 keep the two PendingIntents apart. Extras do not count when
        // intents are compared, so with one code FLAG_UPDATE_CURRENT would merge them and keep
        // only the last extras.
        val pendingIntent = PendingIntent.getActivity(this, 400, launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent. FLAG_UPDATE_CURRENT)
        // A fresh intent is fetched so each PendingIntent carries only its own extra.
        val launchIntentConf = getLaunchIntent(this)!!
        launchIntentConf.putExtra(LOCATION_NOTIFICATION_CONF_BUTTON_EXTRA_NAME, LOCATION_NOTIFICATION_CONF_BUTTON_EXTRA_VALUE)
        val pendingIntentConf = PendingIntent.getActivity(this, 401, launchIntentConf, PendingIntent.FLAG_IMMUTABLE or PendingIntent. FLAG_UPDATE_CURRENT)

        val CHANNEL_ID = "com.dalrinex.digitalpage/locationService"
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.location_noti_title))
            .setContentText(getString(R.string.location_noti_content))
            .setSmallIcon(R.drawable.dp_icon_small) // 로고
            .addAction(R.drawable.dp_icon_small, getString(R.string.location_noti_button_name), pendingIntentConf)
            .setContentIntent(pendingIntent)
            .build()
        // The notification id is the current millis modulo 10000, plus one, so it is always in
        // 1..10000 (startForeground refuses 0).
        startForeground(
            (System.currentTimeMillis() % 10000).toInt() + 1, notification
        )
    }
    override fun onDestroy() {
        super.onDestroy()
        // Requires the manager built by an earlier start command.
        dpLocationManager.stopLocationUpdate()
        Log.d("locationManager", "stop foreground")
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The first start command builds the DpLocationManager; every start registers its one
        // listener again, which replaces the earlier registration, so onDestroy stops it all.
        startService()
        Log.d("locationManager", "start command")
        return START_NOT_STICKY
    }
}
