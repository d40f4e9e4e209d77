/*
 * A Robolectric test of the screen opened from the main screen's tv_wifi_bluetooth row: its
 * hotspot button should start the system tethering settings, and its back arrow should finish the
 * activity.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.view.View
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.WifiWorkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiWorkTest {
    @Test
    fun hotspotButtonOpensTetherSettingsAndBackCloses() {
        // This class has no @Before, so Bluetooth is prepared inside the test itself.
        BluetoothScreens.grantAndEnable()
        val activity = Robolectric.buildActivity(WifiWorkActivity::class.java, BluetoothScreens.tapOnMainScreen(R.id.tv_wifi_bluetooth)).setup().get()
        activity.findViewById<View>(R.id.btnOpenTethering1).performClick()
        assertEquals("com.android.settings.TetherSettings", shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }
}
