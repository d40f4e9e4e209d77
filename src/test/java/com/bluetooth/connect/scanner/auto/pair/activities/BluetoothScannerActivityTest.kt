/*
 * Checks the scanner screen opened with a "scan" extra. Discovery starts at setup, and the
 * progress bar shows on ACTION_DISCOVERY_STARTED. A device reported twice gives one row and a
 * count in the header, and a row's button pairs its device. Refresh asks for confirmation before
 * it clears the list and scans again, so the dialog click is part of the refresh path.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Java scanner, as the Java widget screen's "no device" link starts it. */
@RunWith(RobolectricTestRunner::class)
class BluetoothScannerActivityTest {
    @Test
    fun itListsEachFoundDeviceOncePairsATappedOneAndRescansOnRefresh() {
        BluetoothScreens.grantAndEnable()
        val intent = Intent(app, BluetoothScannerActivity::class.java).putExtra("scan", "scan")
        val screen = Robolectric.buildActivity(BluetoothScannerActivity::class.java, intent).setup().get()
        assertTrue(adapter.isDiscovering)
        val list = screen.findViewById<RecyclerView>(R.id.scan_recycler_view)
        val header = screen.findViewById<TextView>(R.id.tv_devices_found_id)
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.scan_progress_bar_id).visibility)

        val speaker = device("00:11:22:33:44:01", "Speaker")
        found(speaker)
        // The same BluetoothDevice object is reported twice, and the list must still hold one
        // entry.
        found(speaker)
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        // The count is joined to the string with nothing between them, for example "1" directly
        // followed by the devices_found text.
        assertEquals("1" + screen.getString(R.string.devices_found), header.text.toString())

        val pair = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.btn_pair_device)
        assertEquals(screen.getString(R.string.connect), pair.text.toString())
        pair.performClick()
        assertEquals(screen.getString(R.string.pairing), ShadowToast.getTextOfLatestToast())
        // Pairing bonds the device without any bond broadcast being sent; the toast is all the
        // screen shows.
        assertEquals(BluetoothDevice.BOND_BONDED, speaker.bondState)

        screen.findViewById<View>(R.id.refresh_txt_id).performClick()
        // Refresh only opens a dialog. The list is cleared and discovery restarted only after its
        // okay button is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okay_btn_id).performClick()
        assertEquals(0, list.adapter!!.itemCount)
        // The header goes back to the plain available-devices text, with no count.
        assertEquals(screen.getString(R.string.available_devices), header.text.toString())
        assertTrue(adapter.isDiscovering)
    }
}
