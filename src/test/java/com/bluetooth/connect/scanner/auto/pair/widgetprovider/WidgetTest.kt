package com.bluetooth.connect.scanner.auto.pair.widgetprovider

import android.Manifest
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowBluetoothA2dp
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The home-screen widget: it shows the saved device name; a tap turns Bluetooth on and connects it over A2DP. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetTest.RecordingA2dp::class, WidgetTest.PartialUpdates::class])
class WidgetTest {
    /** The A2DP proxy's hidden connect(device), which Robolectric leaves unimplemented, records the device. */
    @Implements(BluetoothA2dp::class)
    class RecordingA2dp : ShadowBluetoothA2dp() {
        /**
         * Every connect call is recorded, with no check of bond or adapter state, and it always
         * reports success.
         */
        @Implementation
        protected fun connect(device: BluetoothDevice): Boolean {
            connected.add(device)
            return true
        }

        companion object {
            /**
             * The list is static, so it is shared by every test that uses this shadow; each setUp
             * clears it.
             */
            val connected = mutableListOf<BluetoothDevice>()
        }
    }

    /**
     * A partial update changes the shown widget and leaves the views the system keeps for a rebuild (which Robolectric's
     * reconstructWidgetViewAsIfPhoneWasRotated makes) as they were; Robolectric has no such call of its own.
     */
    @Implements(AppWidgetManager::class)
    class PartialUpdates : ShadowAppWidgetManager() {
        @Implementation
        protected fun partiallyUpdateAppWidget(appWidgetId: Int, views: RemoteViews) =
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId))
    }

    private val app = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter

    @Before
    fun setUp() {
        MainScreens.reset()
        RecordingA2dp.connected.clear()
        // On Android 12 and later, reading bonded devices and connecting over A2DP require this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    }

    private fun bonded(name: String, address: String): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        return device
    }

    @Test
    fun theWidgetShowsTheChosenDeviceAndATapConnectsIt() {
        val headset = bonded("JBL Flip 5", "00:11:22:33:44:55")
        // A second bonded device shows that the saved name picks the device; only the headset may
        // be connected.
        shadowOf(adapter).setBondedDevices(setOf(bonded("Car Kit", "66:77:88:99:AA:BB"), headset))
        // BluetoothA2dp has no public constructor, so the proxy is made by reflection.
        val a2dp = ReflectionHelpers.callConstructor(
            BluetoothA2dp::class.java,
            ClassParameter.from(Context::class.java, app),
            ClassParameter.from(BluetoothAdapter::class.java, adapter)
        )
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        // What AddWidgetActivity saves before it pins the widget.
        PrefHelper.getInstance(app).prefs.edit().putString("getCurrentWidgetNameAA", "JBL Flip 5").commit()

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget runs the provider's onUpdate, and the first assertion expects the saved
        // name in the label right after it.
        val widgetId = widgets.createWidget(MyWidgetProvider::class.java, R.layout.my_widget_layout)
        val name = { widgets.getViewFor(widgetId).findViewById<TextView>(R.id.txt_name).text.toString() }
        assertEquals("JBL Flip 5", name())

        // Robolectric hands the tap's explicit broadcast to every receiver with the same filter; a device
        // delivers it only to this provider, so the Java twin (widgetwork) is taken out of the way.
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
            .filter { it.javaClass.name.endsWith("widgetwork.MyWidgetProvider") }.forEach { app.unregisterReceiver(it) }
        // The adapter starts off, so the tap itself has to turn it on.
        shadowOf(adapter).setEnabled(false)
        widgets.getViewFor(widgetId).findViewById<View>(R.id.iv_widget_loader).performClick()
        // The tap's broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue("Bluetooth is turned on", adapter.isEnabled)
        // Right after the tap the label shows the connecting text instead of the name.
        assertEquals(app.getString(R.string.connecting), name())
        assertEquals(listOf(headset), RecordingA2dp.connected)
        // The name comes back from the provider's background thread after 700 ms.
        val end = System.currentTimeMillis() + 5000
        // The wall clock is polled because idling the looper does not advance a background
        // thread's sleep; after 5 s the test fails.
        while (name() != "JBL Flip 5" && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals("JBL Flip 5", name())

        // Rebuilt by the launcher, the widget still takes a tap. Robolectric forgets a closed proxy; the system binds
        // a new one for the next request.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId)
        // The same proxy is handed back because Robolectric dropped it when it was closed.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        widgets.getViewFor(widgetId).findViewById<View>(R.id.iv_widget_loader).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The second tap connects the same headset again, so it appears twice.
        assertEquals(listOf(headset, headset), RecordingA2dp.connected)
    }
}
