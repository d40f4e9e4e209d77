package com.bluetooth.connect.scanner.auto.pair.ui

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.app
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

    /** The main screen's three rows open this screen with these hints. */
    private fun open(hint: String) = Robolectric.buildActivity(
        TetheringAndInfoActivity::class.java,
        Intent(app, TetheringAndInfoActivity::class.java).putExtra("intentHint", hint)
    ).setup().get()

    private fun TetheringAndInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun eachHintShowsItsPage() {
        val tethering = open("blt_tethering")
        tethering.findViewById<View>(R.id.btnOpenTethering).performClick()
        assertEquals("com.android.settings.TetherSettings", shadowOf(tethering).nextStartedActivity.component!!.className)

        adapter.setName("Pixel radio")
        val info = open("blt_info")
        assertEquals(info.getString(R.string.app_info), info.text(R.id.toolbar_text8))
        assertEquals("Pixel radio", info.text(R.id.bluetooth_name_text))
        assertEquals("${Build.VERSION.SDK_INT}", info.text(R.id.device_os_version))

        val device = open("device_info")
        assertEquals(device.getString(R.string.device_info), device.text(R.id.toolbar_text8))
        assertEquals(Build.MODEL, device.text(R.id.model_text))
        assertEquals(Build.MANUFACTURER, device.text(R.id.manufacturer_text))
    }
}
