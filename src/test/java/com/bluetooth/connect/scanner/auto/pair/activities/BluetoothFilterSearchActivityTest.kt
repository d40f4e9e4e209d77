/*
 * Checks the type-filter scan. The type picker is a popup list, and the chosen type's label
 * replaces the picker text. From then on, only found devices whose class matches that type are
 * added. A scanning dialog appears on ACTION_DISCOVERY_STARTED, and its cancel button both closes
 * the dialog and stops discovery.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.broadcast
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.found
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Java type-filter scan (started by an explicit intent: nothing starts it). */
@RunWith(RobolectricTestRunner::class)
class BluetoothFilterSearchActivityTest {
    @Test
    fun aPickedTypeListsOnlyDevicesOfThatTypeAndCancelStopsTheScan() {
        BluetoothScreens.grantAndEnable()
        val screen = Robolectric.buildActivity(BluetoothFilterSearchActivity::class.java).setup().get()
        val picker = screen.findViewById<TextView>(R.id.search_for_id)
        picker.performClick()
        // The popup opens on the main looper, so the looper is drained before the latest popup
        // window is read.
        idle()
        // The list is looked up by android.R.id.list; if that fails, the content view itself is
        // taken as the ListView, whichever form the popup holds.
        val types = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
            ?: shadowOf(app).latestPopupWindow.contentView as ListView
        // Finds the row by its localized label, so reordering the types does not break the test.
        // single() fails if no row or more than one row matches.
        val car = (0 until types.adapter.count).single { types.adapter.getItem(it).toString() == screen.getString(R.string.car_string) }
        types.performItemClick(null, car, car.toLong())
        assertEquals(screen.getString(R.string.car_string), picker.text.toString())

        // The dialog shows in answer to the started broadcast, not at setup.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        val scanning = ShadowDialog.getLatestDialog()
        assertTrue(scanning.isShowing)
        found(device("00:11:22:33:44:01", "Phone", BluetoothClass.Device.PHONE_SMART))
        found(device("00:11:22:33:44:02", "Car kit", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO))
        val list = screen.findViewById<RecyclerView>(R.id.scan_recycler_view)
        // The phone is dropped and only the car audio device is counted, both by the adapter and
        // in screen.devices.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Car kit", screen.devices[0].name)

        scanning.findViewById<View>(R.id.cancel).performClick()
        assertFalse(scanning.isShowing)
        assertFalse(adapter.isDiscovering)
    }
}
