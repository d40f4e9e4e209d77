/*
 * Tests BltDistanceDetailActivity under Robolectric with the extras a distance-scan row passes. It
 * covers the name and distance shown from those extras, discovery starting, later reports updating
 * signal and distance, pause and resume stopping and restarting discovery, and the stop, settings
 * and back buttons. The shadow adapter's isDiscovering is the scan state checked throughout.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.broadcast
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.found
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Java live-distance screen, as a row of the distance scan starts it. */
@RunWith(RobolectricTestRunner::class)
class BltDistanceDetailActivityTest {
    @Test
    fun itFollowsItsDeviceSignalStopsOnRequestAndOpensSettings() {
        BluetoothScreens.grantAndEnable()
        // The distance extra is a preformatted string, which the screen shows unchanged until a
        // new report arrives.
        val intent = Intent(app, BltDistanceDetailActivity::class.java).putExtra("deviceName", "Watch")
            .putExtra("deviceDistanceInRssi", "-69").putExtra("deviceDistanceInMeter", "1.0 m")
            .putExtra("bluetoothAddress", "00:11:22:33:44:01").putExtra("deviceType", "Watch")
        val controller = Robolectric.buildActivity(BltDistanceDetailActivity::class.java, intent).setup()
        val screen = controller.get()
        val text = { id: Int -> screen.findViewById<TextView>(id).text.toString() }
        assertEquals("Watch", text(R.id.device_name_id))
        assertEquals("1.0 m", text(R.id.distance_value_id))
        // Discovery is expected to be running within 900 ms of setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertTrue(adapter.isDiscovering)

        found(device("00:11:22:33:44:02", "Other"), rssi = -50)
        // The expected 10.0 m for -89 dBm fits the model of -69 dBm at 1 m and 20 dB per tenfold
        // distance: 10^((-69 + 89) / 20) = 10.
        found(device("00:11:22:33:44:01", "Watch"), rssi = -89)
        assertEquals("-89", text(R.id.signal_strength_value_id))
        assertEquals("10.0 m", text(R.id.distance_value_id))

        // Sent to the background, the scan stops and the finished broadcast does not restart it; back, it goes on.
        controller.pause()
        // The finished broadcast arrives while the screen is paused, and discovery must stay off.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        assertFalse(adapter.isDiscovering)
        controller.resume()
        assertTrue(adapter.isDiscovering)

        // After stop, discovery must stay off; the settings icon is then checked to open
        // SettingsActivity.
        screen.findViewById<View>(R.id.stop_scan_btn_id).performClick()
        assertFalse(adapter.isDiscovering)
        screen.findViewById<View>(R.id.iv_settings_id).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Left without the connect permission, it still pauses.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        screen.findViewById<View>(R.id.back_press).performClick()
        assertTrue(screen.isFinishing)
        // Runs the rest of the lifecycle so that pause and destroy happen with the connect
        // permission denied; the test fails if either throws.
        controller.pause().stop().destroy()
    }
}
