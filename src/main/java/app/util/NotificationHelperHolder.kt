/*
 * Builds a small notification with the app's icon and brand colour, then promotes the given
 * service to the foreground with it.
 */
package app.util

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import android.app.Notification
import android.app.Service
import com.dalrinex.digitalpage.R

abstract class NotificationHelperHolder {
    companion object NotificationHelper {
        private const val NOTIFICATION_ID = 100
        fun startForegroundNotification(
            service: Service,
            iconId: Int,
            title: String,
            contents: String
        ) {
            val notification: Notification = NotificationCompat.Builder(service, "com.dalrinex.digitalpage").setContentText(contents).setContentTitle(title)
                .setSmallIcon(R.drawable.dp_icon_small)
                .setColor(
                    ContextCompat.getColor(
                        service,
                        R.color.brand
                    )
                )
                .build()
            // Because the ID is fixed, each call replaces the notification posted by an earlier
            // call.
            service.startForeground(NOTIFICATION_ID, notification)
        }
    }
}
