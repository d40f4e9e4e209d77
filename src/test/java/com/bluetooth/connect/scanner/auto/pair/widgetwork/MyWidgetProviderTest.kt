package com.bluetooth.connect.scanner.auto.pair.widgetwork

import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.widgetprovider.WidgetTest.RecordingA2dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** The Java home-screen widget, pinned by the Java widget screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingA2dp::class])
class MyWidgetProviderTest {
    private val headset get() = device("00:11:22:33:44:55", "JBL (Flip) 5", bonded = true)

    @Before
    fun setUp() {
        BluetoothScreens.grantAndEnable()
        RecordingA2dp.connected.clear()
        shadowOf(adapter).setBondedDevices(setOf(device("66:77:88:99:AA:BB", "Car Kit", bonded = true), headset))
    }

    @Test
    fun theWidgetShowsItsDeviceAndATapConnectsIt() {
        val a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp::class.java,
            ClassParameter.from(Context::class.java, app), ClassParameter.from(BluetoothAdapter::class.java, adapter))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        // What AddBltWidgetActivity saves before it pins the widget.
        prefs.edit().putString("getCurrentWidgetNameAA", "JBL (Flip) 5").commit()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(MyWidgetProvider::class.java, R.layout.widget_layout)
        val name = { widgets.getViewFor(widgetId).findViewById<TextView>(R.id.update).text.toString() }
        assertEquals("JBL (Flip) 5", name())

        // The tap's broadcast (Robolectric would also hand it to the Kotlin widget, whose filter matches).
        MyWidgetProvider().onReceive(app, Intent(app, MyWidgetProvider::class.java)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.connectingg), name())
        assertEquals(listOf(headset), RecordingA2dp.connected)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals("JBL (Flip) 5", name())
    }

    @Test
    fun aDeviceIsFoundByItsExactNameOnly() {
        assertEquals(headset, MyWidgetProvider.findDeviceByName(adapter, "JBL (Flip) 5"))
        assertNull(MyWidgetProvider.findDeviceByName(adapter, "JBL"))
    }
}
