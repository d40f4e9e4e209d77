/*
 * Checks the pair/unpair list, which is fed only through the "device.list" parcelable extra. Each
 * row's button label follows its device's bond state, and a tap flips that state. The screen
 * answers ACTION_BOND_STATE_CHANGED with a toast and a relabelled row. The unpair toast is checked
 * only after a broadcast sent by hand, so that text depends on the broadcast rather than the tap
 * alone. The second test passes extras that lack the key and expects the empty-state view.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The Java pair/unpair list (started by an explicit intent with its "device.list": nothing starts it). */
@RunWith(RobolectricTestRunner::class)
class BltPairedDevicesActivityTest {
    @Test
    fun eachRowPairsOrUnpairsItsDeviceAndTheBondChangeIsToasted() {
        BluetoothScreens.grantAndEnable()
        // bonded = true makes row 0 start with the unpair label, while the unbonded speaker starts
        // with the connect label.
        val paired = device("00:11:22:33:44:01", "Headset", bonded = true)
        val other = device("00:11:22:33:44:02", "Speaker")
        val intent = Intent(app, BltPairedDevicesActivity::class.java)
            .putParcelableArrayListExtra("device.list", arrayListOf(paired, other))
        val screen = Robolectric.buildActivity(BltPairedDevicesActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.paired_recycler_view)
        // Looks the row up on every call, so a label read after a rebind comes from the current
        // holder.
        val button = { row: Int -> list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<Button>(R.id.btn_pair_device) }
        assertEquals(screen.getString(R.string.txt_unpair), button(0).text.toString())
        assertEquals(screen.getString(R.string.connect), button(1).text.toString())

        // The tap changes the bond state at once. The broadcast below stands in for the system's
        // notice and carries both the new and the previous state.
        button(0).performClick()
        assertEquals(BluetoothDevice.BOND_NONE, paired.bondState)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, paired)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED))
        // Lets the registered receiver handle the broadcast before the toast and the label are
        // read.
        idle()
        assertEquals(screen.getString(R.string.unpaired), ShadowToast.getTextOfLatestToast())
        assertEquals(screen.getString(R.string.connect), button(0).text.toString())

        // Pairing shows its toast right away and bonds the device, with no broadcast needed.
        button(1).performClick()
        assertEquals(screen.getString(R.string.pairing), ShadowToast.getTextOfLatestToast())
        assertEquals(BluetoothDevice.BOND_BONDED, other.bondState)

        screen.findViewById<View>(R.id.back_press).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun extrasWithoutTheListShowNoDevice() {
        BluetoothScreens.grantAndEnable()
        // Extras are present but hold no "device.list", so the screen has to cope with a missing
        // list rather than a missing bundle.
        val intent = Intent(app, BltPairedDevicesActivity::class.java).putExtra("other", "x")
        val screen = Robolectric.buildActivity(BltPairedDevicesActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.no_device_found).visibility)
    }
}
