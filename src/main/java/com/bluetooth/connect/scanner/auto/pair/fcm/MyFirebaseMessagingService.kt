/*
 * Shows a system notification for each incoming push message that carries a notification payload,
 * and accepts refreshed registration tokens without acting on them. Messages with only a data
 * payload pass through with no effect. On Android O and later it registers a default channel
 * before posting. Every message is posted under the same id, so a new one replaces the one shown
 * before it.
 */
package com.bluetooth.connect.scanner.auto.pair.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bluetooth.connect.scanner.auto.pair.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let { notification ->
            val channelId = "default_channel"
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Create a notification channel for devices running Android O or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    "Default Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                // This runs on every message. Creating a channel whose id already exists does not
                // add a second channel.
                notificationManager.createNotificationChannel(channel)
            }

            // Create the notification to be shown
            val builtNotification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.bluelogo)
                .setContentTitle(notification.title ?: "Notification")
                .setContentText(notification.body ?: "")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build()

            // The fixed id 0 means each message overwrites the previous notification rather than
            // stacking.
            notificationManager.notify(0, builtNotification)
        }
    }
    override fun onNewToken(token: String) {
        // The new token is only passed to the superclass and is not stored or sent anywhere here.
        super.onNewToken(token)
    }
}
