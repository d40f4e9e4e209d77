/*
 * Takes the find-device screen from its list of nearby devices to the distance gauge for one
 * device, using shadow Bluetooth broadcasts and the shadow BLE scanner. setUp grants and enables
 * the adapter and opens FindBluetoothDeviceActivity with the Intent from the main screen's find
 * row. current() reads the visible fragment as the newest child of the single NavHostFragment. The
 * test checks that repeated sightings collapse into one row and that each RSSI moves the gauge to
 * its band. It also checks that discovery stops on pause, restarts on resume, and starts again
 * once the enable-Bluetooth request returns RESULT_OK.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.bluetooth.le.ScanResult
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.afterInterstitial
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.broadcast
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.found
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.tapOnMainScreen
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.waitUntil
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.FindBluetoothDeviceActivity
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice.FindLostDevicesFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice.FindSingleDeviceFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FindDeviceTest {
    /**
     * The controller is kept, not only the activity, so the test can drive pause and resume
     * itself.
     */
    private lateinit var controller: ActivityController<FindBluetoothDeviceActivity>

    @Before
    fun setUp() {
        BluetoothScreens.grantAndEnable()
        controller = Robolectric.buildActivity(FindBluetoothDeviceActivity::class.java, tapOnMainScreen(R.id.findBtn)).setup()
    }

    private fun current(): Fragment {
        // Running the looper first commits any pending navigation, so last() returns the fragment
        // now on screen.
        idle()
        val host = controller.get().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        return host.childFragmentManager.fragments.last()
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * JUnit builds a new test instance for every test, so each test gets a new unbonded device.
     */
    private val earbuds = device("00:11:22:55:00:01", "Buds")

    @Test
    fun listRowOpensTheDistanceGauge() {
        val list = current() as FindLostDevicesFragment
        found(earbuds, -69)
        // Both sightings share one address and give one row. The row shows 1.0 m, which is the -69
        // sighting's distance (10^0), not the -90 sighting's 10^(21/20) ≈ 11.2 m.
        found(earbuds, -90)
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idle()
        assertEquals(1, recycler.adapter!!.itemCount)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1.0 m", row.findViewById<TextView>(R.id.distanceView).text.toString())

        row.performClick()
        // Tapping a row may show a paced interstitial, so two seconds pass before the next
        // fragment is read.
        afterInterstitial()
        val single = current() as FindSingleDeviceFragment
        assertEquals("Buds", single.text(R.id.tvDeviceName))
        assertEquals("1.0 m", single.text(R.id.tvDistance))

        // A discovery pass without the device hands over to the BLE scan, whose sighting moves the gauge to its band.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // The BLE scan registers its callback asynchronously after discovery ends, so the test
        // waits for the callback before feeding it a result.
        waitUntil("the BLE scan") { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        // RSSI -55 gives 10^((-69 + 55) / 20) = 10^-0.7 ≈ 0.2 m, which is under 0.5 m and puts the
        // gauge in its first band at 99.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.first().onScanResult(1, ScanResult(earbuds, null, -55, 0))
        waitUntil("the first band") { single.imageSpeedometer.speed == 99f }
        assertEquals(single.getString(R.string.distance_status_under_0_5m), single.text(R.id.tvFoundStatus))

        // Each sighting of the device moves the gauge: rssi -> metres (10^((-69 - rssi) / 20)) -> gauge: 1.0 m < 1.2,
        // 1.41 m < 1.5, 2.0 m < 2.5, 3.98 m < 4.0, 5.01 m < 6.0, 28.18 m < 31, 35.48 m the last band.
        val bands = listOf(-69 to 94f, -72 to 92f, -75 to 87f, -81 to 75f, -83 to 65f, -98 to 15f, -100 to 10f)
        for ((rssi, speed) in bands) {
            found(earbuds, rssi)
            waitUntil("rssi $rssi on the gauge") { single.imageSpeedometer.speed == speed }
        }

        // Left and back, the search goes on.
        controller.pause()
        // Pausing the activity must cancel discovery, and resuming it must start discovery again.
        waitUntil("the search to stop") { !adapter.isDiscovering }
        controller.resume()
        waitUntil("the search again") { adapter.isDiscovering }

        // Bluetooth turned on at the screen's request, the search starts. Robolectric's adapter never refuses a
        // search, so the request is made here.
        adapter.cancelDiscovery()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fragment's own launcher is used, so its result callback is the one that receives the
        // answer.
        single.enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        // RESULT_OK is returned through the recorded request, which behaves as if the user turned
        // Bluetooth on.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil("the search once Bluetooth is on") { adapter.isDiscovering }
    }
}
