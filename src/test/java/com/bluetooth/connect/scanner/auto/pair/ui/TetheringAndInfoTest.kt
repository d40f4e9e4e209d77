/*
 * Robolectric tests of the screen that the main screen's tethering, Bluetooth info and device info
 * rows all open, with each row's intent choosing the page it shows. Before each test,
 * BluetoothScreens.grantAndEnable prepares Bluetooth, and open builds the activity from the intent
 * that tapOnMainScreen returns for a row. The single test checks all three pages. After each
 * change to the adapter state or the NFC feature, it builds a new activity from the same intent
 * and checks that new activity.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.TetheringAndInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TetheringAndInfoTest {
    @Before
    fun setUp() = BluetoothScreens.grantAndEnable()

    /** The main screen's three rows open this screen, each with its hint. */
    private fun open(row: Int) =
        Robolectric.buildActivity(TetheringAndInfoActivity::class.java, BluetoothScreens.tapOnMainScreen(row)).setup().get()

    /**
     * Reads a TextView's text as a String, so assertEquals can compare it with plain strings or
     * with resource strings.
     */
    private fun TetheringAndInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun eachHintShowsItsPage() {
        // The tethering page's button should start the system tethering settings.
        // nextStartedActivity takes that intent off Robolectric's queue of started activities, and
        // component!! fails the test if no activity was started or the intent had no component.
        val tethering = open(R.id.tv_stethering)
        tethering.findViewById<View>(R.id.btnOpenTethering).performClick()
        assertEquals("com.android.settings.TetherSettings", shadowOf(tethering).nextStartedActivity.component!!.className)

        // The adapter name is set before the info page is built, and the page should show it in
        // bluetooth_name_text.
        adapter.setName("Pixel radio")
        // The intent is kept so the same page can be built again after the adapter is turned off.
        val infoIntent = BluetoothScreens.tapOnMainScreen(R.id.tv_blt_info)
        val info = Robolectric.buildActivity(TetheringAndInfoActivity::class.java, infoIntent).setup().get()
        assertEquals(info.getString(R.string.app_info), info.text(R.id.toolbar_text8))
        assertEquals("Pixel radio", info.text(R.id.bluetooth_name_text))
        // With the adapter enabled the status should read home_btn_2, and with it disabled
        // home_btn_1, which the second build below checks.
        assertEquals(info.getString(R.string.home_btn_2), info.text(R.id.blutooth_status_text))
        // The OS version field should hold the bare SDK integer, for example 33 on an SDK 33 run,
        // rather than a release name.
        assertEquals("${Build.VERSION.SDK_INT}", info.text(R.id.device_os_version))
        shadowOf(adapter).setEnabled(false)
        val infoOff = Robolectric.buildActivity(TetheringAndInfoActivity::class.java, infoIntent).setup().get()
        assertEquals(info.getString(R.string.home_btn_1), infoOff.text(R.id.blutooth_status_text))

        // NFC availability comes from the package manager's system feature. The feature is set
        // true and then false, with a new activity each time, and the page should show yes and
        // then no.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val deviceIntent = BluetoothScreens.tapOnMainScreen(R.id.device_information)
        val device = Robolectric.buildActivity(TetheringAndInfoActivity::class.java, deviceIntent).setup().get()
        assertEquals(device.getString(R.string.device_info), device.text(R.id.toolbar_text8))
        assertEquals(Build.MODEL, device.text(R.id.model_text))
        assertEquals(Build.MANUFACTURER, device.text(R.id.manufacturer_text))
        assertEquals(device.getString(R.string.yes), device.text(R.id.nfc_ava_text))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, false)
        val noNfc = Robolectric.buildActivity(TetheringAndInfoActivity::class.java, deviceIntent).setup().get()
        assertEquals(device.getString(R.string.no), noNfc.text(R.id.nfc_ava_text))
    }
}
