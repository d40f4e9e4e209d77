/*
 * Exercises the scan-and-pair screen in the modes selected by its "intentHint" extra: scan,
 * signal, pair and ble. Bluetooth is simulated through BluetoothScreens helpers: broadcast sends
 * adapter actions, found delivers classic discovery results, and bleCallback fetches the callback
 * the screen registered with the LE scanner. Because rows appear through background work, tests
 * poll with waitUntil and then idle the main looper before reading views. In scan and signal modes
 * the BLE scan is only expected after ACTION_DISCOVERY_FINISHED, so each test broadcasts that
 * action before calling bleCallback.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.app.AlertDialog
import android.location.LocationManager
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.LocationSettingsClickListener
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.afterInterstitial
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.broadcast
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.found
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.tapOnMainScreen
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.waitUntil
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ManualSearchActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ScanAndPairActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanAndPairTest {
    @Before
    fun setUp() = BluetoothScreens.grantAndEnable()

    /** The main screen's scan, pair, ble and signal rows start the screen with this extra (see the first test). */
    private fun open(mode: String): ScanAndPairActivity = Robolectric.buildActivity(
        ScanAndPairActivity::class.java,
        Intent(app, ScanAndPairActivity::class.java).putExtra("intentHint", mode)
    ).setup().get()

    /**
     * Reads the adapter's device list rather than the views, so it counts devices before
     * RecyclerView lays them out. The !! fails if the screen has not created its adapter yet.
     */
    private fun ScanAndPairActivity.rows() = scanPairAdapter!!.devices

    private fun ScanAndPairActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Idles first so pending layout passes run. findViewHolderForAdapterPosition returns null for
     * a position that is not laid out, and !! turns that into an immediate failure.
     */
    private fun ScanAndPairActivity.row(position: Int): View {
        idle()
        return findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The scan is registered asynchronously, so this polls the shadow scanner until a callback
     * exists. single() also asserts that exactly one scan is registered.
     */
    private fun bleCallback(): ScanCallback {
        waitUntil("the BLE scan") { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        return shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
    }

    @Test
    fun scanListsClassicThenBleDevicesEachOnce() {
        // Opening the screen through the main screen's scan button checks that this route puts the
        // screen in scanner mode, as the title assertion shows.
        val activity = Robolectric.buildActivity(ScanAndPairActivity::class.java, tapOnMainScreen(R.id.scanBtn)).setup().get()
        assertEquals(activity.getString(R.string.device_scanner), activity.text(R.id.toolbar_title))
        // The status line changes only once the adapter's discovery-started broadcast arrives.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        assertEquals(activity.getString(R.string.scanning_device), activity.text(R.id.scanned_devices))

        val speaker = device("00:11:22:33:44:01", "JBL Flip", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER)
        found(speaker)
        // The same device is reported twice, yet the wait below expects one row, so repeated
        // discovery results must collapse into one.
        found(speaker)
        waitUntil("the speaker's row") { activity.rows().size == 1 }

        // Discovery over, the BLE scan follows; a device both paths see stays one row.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        val callback = bleCallback()
        // Arguments: the device, no scan record, RSSI −60, timestamp 0. The first result repeats
        // the speaker already found by classic discovery.
        callback.onScanResult(1, ScanResult(speaker, null, -60, 0))
        callback.onScanResult(1, ScanResult(device("00:11:22:33:44:02", "Mi Band"), null, -60, 0))
        waitUntil("the band's row") { activity.rows().size == 2 }
        // The wait above passes as soon as two rows exist. The pause and idle give any late
        // duplicate time to appear before the exact list is asserted.
        Thread.sleep(50)
        idle()

        assertEquals(listOf("JBL Flip", "Mi Band"), activity.rows().map { it.name })
        assertEquals("JBL Flip", activity.row(0).findViewById<TextView>(R.id.txtDeviceName).text.toString())
        // The count follows the label after a single space.
        assertEquals(activity.getString(R.string.scanned_devices) + " 2", activity.text(R.id.scanned_devices))
    }

    @Test
    fun signalModeTurnsRssiIntoDistanceBands() {
        val activity = open("signal")
        // One RSSI per signal band. The address suffix doubles as the device name, so rows can be
        // matched by name.
        val rssiToAddress = mapOf(-69 to "01", -75 to "02", -79 to "03", -90 to "04")
        rssiToAddress.forEach { (rssi, end) -> found(device("00:11:22:33:55:$end", "D$end"), rssi) }
        waitUntil("four rows") { activity.rows().size == 4 }
        val byName = activity.rows().associateBy { it.name }
        // All four expected distances fit 10^((−69 − rssi) / 20) rounded to two places. For
        // example, −79 gives 10^0.5 = 3.162 → 3.16, and −90 gives 10^1.05 → 11.22. The zero delta
        // requires that exact rounding.
        assertEquals(1.0, byName["D01"]!!.distanceInMeters!!, 0.0)
        // The icon level drops from 4 to 1 as the distance grows across the four devices.
        assertEquals(R.drawable.blu_signal_level_4, byName["D01"]!!.signalIcon)
        assertEquals(2.0, byName["D02"]!!.distanceInMeters!!, 0.0)
        assertEquals(R.drawable.blu_signal_level_3, byName["D02"]!!.signalIcon)
        assertEquals(3.16, byName["D03"]!!.distanceInMeters!!, 0.0)
        assertEquals(R.drawable.blu_signal_level_2, byName["D03"]!!.signalIcon)
        assertEquals(11.22, byName["D04"]!!.distanceInMeters!!, 0.0)
        assertEquals(R.drawable.blu_signal_level_1, byName["D04"]!!.signalIcon)
        // The row position is looked up by name because this test does not fix the order of the
        // rows.
        val nearest = activity.row(activity.rows().indexOfFirst { it.name == "D01" })
        assertEquals("1.0 m", nearest.findViewById<TextView>(R.id.txtDistanceInMeters).text.toString())

        // A BLE-only device gets its distance from the scan result's own RSSI.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // The same RSSI as D01 (−69) must give the same 1.0 m when it arrives only through the BLE
        // path.
        bleCallback().onScanResult(1, ScanResult(device("00:11:22:33:55:05", "Tag"), null, -69, 0))
        waitUntil("the tag's row") { activity.rows().size == 5 }
        // The BLE-only device is appended after the four classic rows, so it is the last one.
        assertEquals(1.0, activity.rows().last().distanceInMeters!!, 0.0)
    }

    /** The system's broadcast after a bond change. */
    private fun bondChanged(device: BluetoothDevice, from: Int, to: Int) {
        // The bond change is announced by sending this broadcast by hand. The idle that follows
        // lets the screen's receiver run before the caller asserts.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, from).putExtra(BluetoothDevice.EXTRA_BOND_STATE, to))
        idle()
    }

    @Test
    fun pairModeUnpairsPairsAndShowsDeviceDetails() {
        // bonded = true puts the headset in the bonded state, so its button starts out as unpair.
        val headset = device("00:11:22:33:66:01", "Bose QC", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET, bonded = true)
        // Pair mode lists the adapter's bonded devices, so this set is what the screen shows.
        shadowOf(adapter).setBondedDevices(setOf(headset))
        val activity = open("pair")
        waitUntil("the bonded device") { activity.rows().size == 1 }
        // A lambda, so every call finds the button in the current row view; a stored reference
        // could point at a view that was rebound or recycled.
        val button = { activity.row(0).findViewById<Button>(R.id.btn_pair_device) }
        assertEquals(activity.getString(R.string.txt_unpair), button().text.toString())

        button().performClick()
        // The click changes the device's bond state at once, but the toast and the label only
        // follow the broadcast sent below.
        assertEquals(BluetoothDevice.BOND_NONE, headset.bondState)
        bondChanged(headset, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE)
        assertEquals(activity.getString(R.string.device_unpaired), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.connect), button().text.toString())

        // A row tap shows the device's details, in its state now.
        activity.row(0).performClick()
        val details = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(details.isShowing)
        // textsOf collects every TextView's text in the dialog, so both the name and the
        // not-paired status must appear somewhere in it.
        assertTrue(textsOf(details.window!!.decorView).containsAll(listOf("Bose QC", activity.getString(R.string.not_paired))))
        details.dismiss()

        // Makes the shadow's createBond succeed, so the next click moves the device to bonded.
        shadowOf(headset).setCreatedBond(true)
        button().performClick()
        assertEquals(BluetoothDevice.BOND_BONDED, headset.bondState)
        // The pairing toast appears on the click itself, before any bond broadcast arrives.
        assertEquals(activity.getString(R.string.pairing_device), ShadowToast.getTextOfLatestToast())
        bondChanged(headset, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED)
        assertEquals(activity.getString(R.string.txt_unpair), button().text.toString())
    }

    @Test
    fun leDevicePairsThroughGattAndReportsIt() {
        val activity = open("ble")
        val tag = device("00:11:22:33:77:01", "Tile")
        // With the device type set to LE, the pair click is expected to open a GATT connection
        // instead of creating a bond.
        shadowOf(tag).setType(BluetoothDevice.DEVICE_TYPE_LE)
        bleCallback().onScanResult(1, ScanResult(tag, null, -50, 0))
        waitUntil("the tag's row") { activity.rows().size == 1 }

        activity.row(0).findViewById<Button>(R.id.btn_pair_device).performClick()
        // single() asserts that the click made exactly one GATT connection.
        val gatt = shadowOf(tag).bluetoothGatts.single()
        // Identity check: the screen keeps the very GATT object it connected with.
        assertTrue(gatt === activity.bluetoothGatt)
        // The system reports the connection on a binder thread.
        thread { shadowOf(gatt).notifyConnection(tag.address) }.join()
        // Runs the work the connection callback posted to the main thread, which shows the toast.
        idle()
        assertEquals(activity.getString(R.string.device_paired_successfully), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun locationTurnedOnFromThePromptRescans() {
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val controller = Robolectric.buildActivity(ScanAndPairActivity::class.java,
            Intent(app, ScanAndPairActivity::class.java).putExtra("intentHint", "scan")).setup()
        // Invokes the location-settings choice directly, with no dialog, as if the user picked it
        // from the prompt.
        LocationSettingsClickListener(controller.get(), 0).onClick(null, 0)
        // Returning to the screen while GPS is still off leads to the dialog whose positive button
        // is pressed next.
        controller.pause().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Cancelling first means the wait below can only pass if the resume with GPS on starts a
        // fresh discovery.
        adapter.cancelDiscovery()
        controller.pause().resume()
        waitUntil("discovery again") { adapter.isDiscovering }
    }

    @Test
    fun emptyScanOffersManualSearch() {
        val activity = open("scan")
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // Waits until the BLE scan is registered. The ten seconds of idled main-looper time then
        // let its timed end report an empty result.
        bleCallback()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.no_device_found), activity.text(R.id.scanned_devices))

        activity.findViewById<Button>(R.id.btn_manual).performClick()
        // The manual-search navigation passes through an interstitial step, which this helper
        // completes before the started activity is read.
        afterInterstitial()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ManualSearchActivity::class.java.name, next.component!!.className)
        // The scan screen finishes itself once it hands off to manual search.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pairModeWithoutBondedDevicesSwitchesToScan() {
        shadowOf(adapter).setBondedDevices(emptySet())
        val activity = open("pair")
        // The prompt view is added after opening, so findViewById returns null until it exists.
        waitUntil("the scan prompt") { activity.findViewById<View>(R.id.btn_start_scan) != null }
        activity.findViewById<Button>(R.id.btn_start_scan).performClick()
        afterInterstitial()
        assertEquals(activity.getString(R.string.device_scanner), activity.text(R.id.toolbar_title))
        waitUntil("discovery") { adapter.isDiscovering }
    }

    @Test
    fun refreshRescansAndGridSwitchesLayout() {
        val activity = open("scan")
        found(device("00:11:22:33:88:01", "Car kit"))
        waitUntil("the row") { activity.rows().size == 1 }
        // Stops discovery so the later wait proves that the refresh started a new one.
        adapter.cancelDiscovery()

        activity.findViewById<View>(R.id.ic_refresh).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.okButton)!!.performClick()
        afterInterstitial()
        // The old row is cleared before the rescan delivers new devices.
        assertEquals(0, activity.rows().size)
        waitUntil("discovery again") { adapter.isDiscovering }

        found(device("00:11:22:33:88:02", "Watch"))
        found(device("00:11:22:33:88:03", "Tag"))
        waitUntil("two rows") { activity.rows().size == 2 }
        activity.findViewById<View>(R.id.btnGrid).performClick()
        assertTrue(activity.findViewById<RecyclerView>(R.id.recyclerView).layoutManager is GridLayoutManager)
        // The adapter is switched to compact mode along with the grid layout manager.
        assertTrue(activity.scanPairAdapter!!.compactMode)
        // Side by side in the grid, stacked again in the list.
        assertEquals(activity.row(0).top, activity.row(1).top)
        assertTrue(activity.row(1).left > activity.row(0).left)
        activity.findViewById<View>(R.id.btnGrid).performClick()
        assertTrue(activity.row(1).top > activity.row(0).top)
    }

    /**
     * Depth-first walk of the view tree that returns texts in child order. Views that are neither
     * TextViews nor ViewGroups contribute nothing.
     */
    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
