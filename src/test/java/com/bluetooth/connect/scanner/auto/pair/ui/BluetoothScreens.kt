package com.bluetooth.connect.scanner.auto.pair.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivityNewTabs
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

/** What the Bluetooth screens' tests share: a granted, enabled adapter and the radio's broadcasts. */
object BluetoothScreens {
    /**
     * A getter, so each call reads the current test's application rather than a stale one.
     */
    val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter

    /** Also starts the singletons afresh. */
    fun grantAndEnable() {
        // Runs before the grants and before any screen touches PrefHelper or the interstitials.
        MainScreens.reset()
        // Notifications and location are granted too, so no screen stops at a permission request.
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        shadowOf(adapter).setEnabled(true)
    }

    fun device(address: String, name: String, deviceClass: Int? = null, bonded: Boolean = false): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        deviceClass?.let { shadowOf(device).setBluetoothClass(BluetoothClass(it)) }
        // Makes createBond() on this device report success.
        shadowOf(device).setCreatedBond(true)
        // Only BOND_BONDED devices show up as already paired.
        shadowOf(device).setBondState(if (bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        return device
    }

    fun broadcast(action: String, device: BluetoothDevice? = null, rssi: Int? = null) {
        val intent = Intent(action)
        device?.let { intent.putExtra(BluetoothDevice.EXTRA_DEVICE, it) }
        // EXTRA_RSSI is read as a short, so the Int is narrowed. Values outside -32768..32767
        // would wrap.
        rssi?.let { intent.putExtra(BluetoothDevice.EXTRA_RSSI, it.toShort()) }
        // Sent, then idled, so the receivers have run before this returns.
        app.sendBroadcast(intent)
        idle()
    }

    fun found(device: BluetoothDevice, rssi: Int? = null) = broadcast(BluetoothDevice.ACTION_FOUND, device, rssi)

    /** A paced interstitial, when one is shown, closes about a second after the tap. */
    fun afterInterstitial() = idle(2000)

    /** Opens the main screen, taps one of its rows and hands back the Intent the row started. */
    fun tapOnMainScreen(viewId: Int): Intent {
        val main = Robolectric.buildActivity(MainActivityNewTabs::class.java).setup().get()
        idle()
        main.findViewById<View>(viewId).performClick()
        // Waits out any interstitial, so the row's own screen is the next started activity.
        afterInterstitial()
        return shadowOf(main).nextStartedActivity
    }

    /** The screens hand results to Dispatchers.IO and back to the main looper; the clock stands, so scan timers wait. */
    fun waitUntil(what: String, condition: () -> Boolean) = MainScreens.waitFor(what, 0, condition)
}
