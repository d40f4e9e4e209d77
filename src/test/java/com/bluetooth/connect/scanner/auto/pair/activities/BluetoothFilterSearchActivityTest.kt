package com.bluetooth.connect.scanner.auto.pair.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.broadcast
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.found
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import u2.SearchMenuItemClickListener

/** The Java type-filter scan (started by an explicit intent: nothing starts it). */
@RunWith(RobolectricTestRunner::class)
class BluetoothFilterSearchActivityTest {
    @Test
    fun aPickedTypeListsOnlyDevicesOfThatTypeAndCancelStopsTheScan() {
        BluetoothScreens.grantAndEnable()
        InterstitialManager.loadedAd = null
        val screen = Robolectric.buildActivity(BluetoothFilterSearchActivity::class.java).setup().get()
        val picker = screen.findViewById<TextView>(R.id.search_for_id)
        // The listener the picker's popup gets, given the popup's own "Car" entry.
        val car = PopupMenu(screen, picker).apply { inflate(R.menu.search_for_device_menu) }.menu.findItem(R.id.filter_car)
        SearchMenuItemClickListener(screen).onMenuItemClick(car)
        assertEquals(car.title.toString(), picker.text.toString())

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        val scanning = ShadowDialog.getLatestDialog()
        assertTrue(scanning.isShowing)
        found(device("00:11:22:33:44:01", "Phone", BluetoothClass.Device.PHONE_SMART))
        found(device("00:11:22:33:44:02", "Car kit", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO))
        val list = screen.findViewById<RecyclerView>(R.id.scan_recycler_view)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Car kit", screen.devices[0].name)

        scanning.findViewById<View>(R.id.cancel).performClick()
        assertFalse(scanning.isShowing)
        assertFalse(adapter.isDiscovering)
    }
}
