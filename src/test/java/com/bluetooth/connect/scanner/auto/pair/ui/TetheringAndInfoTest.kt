package com.bluetooth.connect.scanner.auto.pair.ui

import android.os.Build
import android.view.View
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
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

    private fun TetheringAndInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun eachHintShowsItsPage() {
        val tethering = open(R.id.tv_stethering)
        tethering.findViewById<View>(R.id.btnOpenTethering).performClick()
        assertEquals("com.android.settings.TetherSettings", shadowOf(tethering).nextStartedActivity.component!!.className)

        adapter.setName("Pixel radio")
        val info = open(R.id.tv_blt_info)
        assertEquals(info.getString(R.string.app_info), info.text(R.id.toolbar_text8))
        assertEquals("Pixel radio", info.text(R.id.bluetooth_name_text))
        assertEquals("${Build.VERSION.SDK_INT}", info.text(R.id.device_os_version))

        val device = open(R.id.device_information)
        assertEquals(device.getString(R.string.device_info), device.text(R.id.toolbar_text8))
        assertEquals(Build.MODEL, device.text(R.id.model_text))
        assertEquals(Build.MANUFACTURER, device.text(R.id.manufacturer_text))
    }
}
