/*
 * Drives the distance scan screen under Robolectric: BluetoothScreens.grantAndEnable() runs first,
 * the activity is built, devices are reported through found(), and then the rows, the detail
 * intent and the refresh are checked. The checks run in that order because each step works on the
 * list that the step before left. The second test builds the same screen while the adapter reports
 * no Bluetooth support, and requires only that it opens with an empty list.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.broadcast
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.found
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

/** The Java distance scan (started by an explicit intent: nothing starts it). */
@RunWith(RobolectricTestRunner::class)
class BltDistanceScanActivityTest {
    @Test
    fun foundDevicesShowTheirDistanceAndATapOpensTheDistanceScreen() {
        BluetoothScreens.grantAndEnable()
        val screen = Robolectric.buildActivity(BltDistanceScanActivity::class.java).setup().get()
        // setup() on its own starts discovery, with no broadcast or click before it.
        assertTrue(adapter.isDiscovering)
        val list = screen.findViewById<RecyclerView>(R.id.scan_recycler_view)
        found(device("00:11:22:33:44:01", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH), rssi = -89)
        // The same address is reported again with a stronger RSSI and no class. The single row
        // that results shows that the first report is kept, since its -89 is what reaches the
        // detail intent below.
        found(device("00:11:22:33:44:01", "Watch"), rssi = -50)
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The text comes from the kept -89 reading. Any change to how RSSI maps to metres changes
        // this string and the matching extra checked below.
        assertEquals("10.0 m", row.findViewById<TextView>(R.id.distanceView).text.toString())

        row.performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(BltDistanceDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Watch", detail.getStringExtra("deviceName"))
        assertEquals("-89", detail.getStringExtra("deviceDistanceInRssi"))
        assertEquals("10.0 m", detail.getStringExtra("deviceDistanceInMeter"))
        assertEquals("00:11:22:33:44:01", detail.getStringExtra("bluetoothAddress"))
        assertEquals("Watch", detail.getStringExtra("deviceType"))

        // Refresh followed by the finished broadcast empties the list and shows the empty-state
        // view, so a new scan that finds nothing leaves no rows.
        screen.findViewById<View>(R.id.iv_refresh_id).performClick()
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.no_device_found).visibility)
    }

    @Test
    fun aPhoneWithoutBluetoothOpensTheScreen() {
        BluetoothScreens.grantAndEnable()
        // This is set after grantAndEnable(), so the unsupported flag holds when the activity is
        // built.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val screen = Robolectric.buildActivity(BltDistanceScanActivity::class.java).setup().get()
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.scan_recycler_view).adapter!!.itemCount)
    }
}
