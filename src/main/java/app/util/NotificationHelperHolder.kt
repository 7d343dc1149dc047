package app.util

import S.l_2
import T.b_2
import android.app.Notification
import android.app.Service

abstract class NotificationHelperHolder {
    companion object NotificationHelper {
        /**
         * Every call posts under this fixed id, so a later call replaces the same foreground
         * notification instead of adding another.
         */
        private const val NOTIFICATION_ID = 100
        fun startForegroundNotification(
            service: Service,
            iconId: Int,
            title: String,
            contents: String
        ) {
            val notification: Notification = l_2.e_2(service, "com.dalrinex.digitalpage").m(contents).n(title)
                .G(2131165376)
                .j(
                    b_2.c(
                        service,
                        2131034195
                    )
                )
                .c()
            service.startForeground(NOTIFICATION_ID, notification)
        }
    }
}
