/*
 * Checks how the messaging service turns incoming messages into notifications. A message with a
 * notification part is posted on "default_channel" with its title and body, while a data-only
 * message posts nothing.
 */
package com.bluetooth.connect.scanner.auto.pair.fcm

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    /**
     * This is a getter, so each read asks the shadow NotificationManager again for everything
     * posted so far.
     */
    private val notifications
        get() = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        )

    @Test
    fun aMessageWithANotificationPartIsPostedOnTheDefaultChannel() {
        // The service is only created; onMessageReceived is then called directly, so no delivery
        // path is involved.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The arguments are title, body, then the data map; null data makes this a
        // notification-only message.
        service.onMessageReceived(RemoteMessage("Device nearby", "Your headset is in range", null))

        // single() fails if more or fewer than one notification was posted.
        val posted = notifications.allNotifications.single()
        assertEquals("default_channel", posted.channelId)
        assertEquals("Device nearby", shadowOf(posted).contentTitle)
        assertEquals("Your headset is in range", shadowOf(posted).contentText)

        // A message without a title falls back to "Notification", and replaces the earlier one (id 0).
        service.onMessageReceived(RemoteMessage(null, "Second", null))
        val replaced = notifications.allNotifications.single()
        assertEquals("Notification", shadowOf(replaced).contentTitle)
    }

    @Test
    fun aDataOnlyMessagePostsNothing() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // With no title or body and only data, nothing is posted.
        service.onMessageReceived(RemoteMessage(null, null, mapOf("k" to "v")))
        assertEquals(0, notifications.allNotifications.size)
    }
}
