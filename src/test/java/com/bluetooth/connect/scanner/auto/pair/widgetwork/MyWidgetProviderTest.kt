/*
 * Robolectric tests of the widgetwork home-screen widget, using WidgetTest's shadows.
 * RecordingA2dp lists every device passed to the A2DP proxy's connect, and PartialUpdates applies
 * partial updates to the shown view. Setup grants and enables Bluetooth, clears that list and
 * bonds two devices, Car Kit and the headset. Each test saves the widget's device name in prefs,
 * creates the widget through the shadow AppWidgetManager, unregisters the Kotlin widgetprovider
 * receiver and taps the widget's layout. It then checks the shown text and the recorded
 * connections. One test uses a working adapter, including a tap after the widget view is rebuilt;
 * the other uses a phone without Bluetooth support.
 */
package com.bluetooth.connect.scanner.auto.pair.widgetwork

import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.widgetprovider.WidgetTest.PartialUpdates
import com.bluetooth.connect.scanner.auto.pair.widgetprovider.WidgetTest.RecordingA2dp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** The Java home-screen widget, pinned by the Java widget screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingA2dp::class, PartialUpdates::class])
class MyWidgetProviderTest {
    /**
     * This is a getter rather than a stored value, so each read makes a new BluetoothDevice.
     * Comparing it with recorded devices still works because BluetoothDevice equality goes by
     * address.
     */
    private val headset get() = device("00:11:22:33:44:55", "JBL (Flip) 5", bonded = true)

    @Before
    fun setUp() {
        BluetoothScreens.grantAndEnable()
        RecordingA2dp.connected.clear()
        // There are two bonded devices, so the widget has to pick the one whose name matches the
        // saved name rather than simply the first.
        shadowOf(adapter).setBondedDevices(setOf(device("66:77:88:99:AA:BB", "Car Kit", bonded = true), headset))
    }

    @Test
    fun theWidgetShowsItsDeviceAndATapConnectsIt() {
        // BluetoothA2dp has no public constructor, so reflection builds one. setProfileProxy then
        // hands it back when the provider asks the adapter for the A2DP proxy.
        val a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp::class.java,
            ClassParameter.from(Context::class.java, app), ClassParameter.from(BluetoothAdapter::class.java, adapter))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        // What AddBltWidgetActivity saves before it pins the widget.
        prefs.edit().putString("getCurrentWidgetNameAA", "JBL (Flip) 5").commit()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget runs the provider's update, which should put the saved name into the update
        // TextView.
        val widgetId = widgets.createWidget(MyWidgetProvider::class.java, R.layout.widget_layout)
        val name = { widgets.getViewFor(widgetId).findViewById<TextView>(R.id.update).text.toString() }
        assertEquals("JBL (Flip) 5", name())

        // Robolectric hands the tap's explicit broadcast to every receiver with the same filter; a device delivers it
        // only to this provider, so the Kotlin twin is taken out of the way.
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
            .filter { it.javaClass.name.endsWith("widgetprovider.MyWidgetProvider") }.forEach { app.unregisterReceiver(it) }
        // A tap on the layout fires the widget's broadcast, and idling the main looper afterwards
        // delivers it.
        val tap = { widgets.getViewFor(widgetId).findViewById<View>(R.id.layout).performClick() }
        tap()
        shadowOf(Looper.getMainLooper()).idle()
        // Right after the tap, the text should read connectingg and only the headset should have
        // been connected.
        assertEquals(app.getString(R.string.connectingg), name())
        assertEquals(listOf(headset), RecordingA2dp.connected)
        // Moving the main looper's clock forward by 700 ms runs the delayed step that puts the
        // device name back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals("JBL (Flip) 5", name())

        // Rebuilt by the launcher, the widget still takes a tap. Robolectric forgets a closed proxy; the system binds
        // a new one for the next request.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId)
        // The same proxy object is registered again. The list then holds the headset twice, which
        // shows the rebuilt view still carries its click intent.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        tap()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(headset, headset), RecordingA2dp.connected)
    }

    @Test
    fun aTapOnAPhoneWithoutBluetoothConnectsNothing() {
        prefs.edit().putString("getCurrentWidgetNameAA", "JBL (Flip) 5").commit()
        // With Bluetooth reported as unsupported, the tap still switches the text to connectingg,
        // but no device reaches connect.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(MyWidgetProvider::class.java, R.layout.widget_layout)
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
            .filter { it.javaClass.name.endsWith("widgetprovider.MyWidgetProvider") }.forEach { app.unregisterReceiver(it) }
        widgets.getViewFor(widgetId).findViewById<View>(R.id.layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.connectingg), widgets.getViewFor(widgetId).findViewById<TextView>(R.id.update).text.toString())
        assertEquals(emptyList<Any>(), RecordingA2dp.connected)
    }
}
