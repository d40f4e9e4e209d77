/*
 * Covers the manual search flow: a select fragment lists seven device categories, and a scan
 * fragment keeps only the found devices that match the chosen one. setUp grants and enables
 * Bluetooth and builds ManualSearchActivity from the Intent of the main screen's manual row.
 * current() runs the looper and returns the newest fragment of the single NavHostFragment, and
 * list() looks a RecyclerView up in it. The tests check that finding with no category shows a
 * toast, that headphones filter out a phone, and that returning from location settings restarts
 * discovery. They also check that a low-energy row connects through GATT.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.afterInterstitial
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.found
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.tapOnMainScreen
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.waitUntil
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.LocationSettingsClickListener
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ManualSearchActivity
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch.ManualDevicesScanFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch.ManualSelectDeviceFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManualSearchTest {
    /**
     * The controller is kept so the location test can pause and resume the activity.
     */
    private lateinit var controller: ActivityController<ManualSearchActivity>

    @Before
    fun setUp() {
        BluetoothScreens.grantAndEnable()
        controller = Robolectric.buildActivity(ManualSearchActivity::class.java, tapOnMainScreen(R.id.manualBtn)).setup()
    }

    private fun current(): Fragment {
        idle()
        val host = controller.get().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        return host.childFragmentManager.fragments.last()
    }

    /**
     * The lookup always goes through current(), so it reads the list of whichever fragment is on
     * screen.
     */
    private fun list(id: Int): RecyclerView = current().requireView().findViewById(id)

    /** The "Other" category's scan, which keeps every device it finds. */
    private fun scanForOtherDevices(): ManualDevicesScanFragment {
        (current() as ManualSelectDeviceFragment).selectedDeviceName = "Other"
        (current() as ManualSelectDeviceFragment).requireView().findViewById<View>(R.id.findDevicesBtn).performClick()
        // The find button may show a paced interstitial, so two seconds pass before the scan
        // fragment is read.
        afterInterstitial()
        return current() as ManualDevicesScanFragment
    }

    @Test
    fun chosenCategoryFiltersTheScan() {
        val select = current() as ManualSelectDeviceFragment
        // The categories load asynchronously, and no row can be tapped until all seven are there.
        waitUntil("the seven categories") { list(R.id.manualRecyclerView).adapter!!.itemCount == 7 }
        select.requireView().findViewById<View>(R.id.findDevicesBtn).performClick()
        // With no category chosen, the find button only shows a toast and stays on the select
        // screen.
        assertEquals(select.getString(R.string.select_some_device), ShadowToast.getTextOfLatestToast())

        idle()
        list(R.id.manualRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        select.requireView().findViewById<View>(R.id.findDevicesBtn).performClick()
        afterInterstitial()
        val scan = current() as ManualDevicesScanFragment
        // The first row is the headphones category, and the scan fragment receives it as its
        // deviceName argument.
        assertEquals("Bluetooth Headphones", scan.requireArguments().getString("deviceName"))

        // The smart phone's class does not match the headphones category, so only the second
        // device may appear.
        found(device("00:11:22:44:00:01", "Pixel", BluetoothClass.Device.PHONE_SMART))
        found(device("00:11:22:44:00:02", "Sony WH", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES))
        waitUntil("the headphones' row") { scan.scanPairAdapter!!.devices.isNotEmpty() }
        // waitUntil returns on the first row, so the short sleep and the extra looper run give a
        // wrongly kept phone time to show up before the list is compared.
        Thread.sleep(50)
        idle()
        assertEquals(listOf("Sony WH"), scan.scanPairAdapter!!.devices.map { it.name })
        // The counter label reads the scanned-devices string followed by the number of kept rows.
        assertEquals(scan.getString(R.string.scanned_dev) + " 1",
            scan.requireView().findViewById<android.widget.TextView>(R.id.scanned_devicenumber_txt).text.toString())
    }

    @Test
    fun returningFromLocationSettingsRescans() {
        val scan = scanForOtherDevices()
        waitUntil("discovery") { adapter.isDiscovering }
        // Cancelling here means the final wait can pass only if the return from settings starts a
        // new discovery.
        adapter.cancelDiscovery()

        // Calling the listener directly opens the location settings screen without going through
        // its dialog.
        LocationSettingsClickListener(scan, 3).onClick(null, 0)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).nextStartedActivity.action)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Pausing and resuming acts as the return from settings, with GPS now on, and the fragment
        // restarts discovery.
        controller.pause().resume()
        waitUntil("discovery again") { adapter.isDiscovering }
    }

    @Test
    fun aLowEnergyRowConnectsThroughGatt() {
        val scan = scanForOtherDevices()
        val tag = device("00:11:22:44:00:03", "Tile")
        // The LE type makes the row's pair button connect through GATT instead of bonding.
        shadowOf(tag).setType(BluetoothDevice.DEVICE_TYPE_LE)
        found(tag)
        waitUntil("the tag's row") { scan.scanPairAdapter!!.devices.size == 1 }
        idle()
        list(R.id.discovered_recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_pair_device).performClick()
        // single fails unless the pair tap opened exactly one GATT connection.
        val gatt = shadowOf(tag).bluetoothGatts.single()
        // The system reports the connection on a binder thread.
        thread { shadowOf(gatt).notifyConnection(tag.address) }.join()
        // Running the looper lets the connection callback's posted work on the main thread show
        // its toast.
        idle()
        assertEquals(scan.getString(R.string.device_connected_successfully), ShadowToast.getTextOfLatestToast())
    }
}
