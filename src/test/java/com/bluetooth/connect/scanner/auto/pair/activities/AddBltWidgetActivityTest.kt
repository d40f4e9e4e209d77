/*
 * Tests AddBltWidgetActivity under Robolectric in three cases: pinning a chosen bonded device as a
 * widget, along with the screen's other buttons, and two ways a denied BLUETOOTH_SCAN is handled.
 * Each test first runs BluetoothScreens.grantAndEnable, then adjusts bonded devices or permissions
 * where needed. setup() takes the activity through create, start and resume, so its startup checks
 * have run before any assertion.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.widgetwork.MyWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Java widget screen (started by an explicit intent: nothing starts it). */
@RunWith(RobolectricTestRunner::class)
class AddBltWidgetActivityTest {
    @Before
    fun setUp() = BluetoothScreens.grantAndEnable()

    @Test
    fun aChosenPairedDeviceIsPinnedAsTheJavaWidget() {
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:66:00:01", "JBL Flip", bonded = true)))
        // Lets the shadow AppWidgetManager accept a pin request, which the widget-count assertion
        // below depends on.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        val screen = Robolectric.buildActivity(AddBltWidgetActivity::class.java).setup().get()
        val add = screen.findViewById<View>(R.id.add_widget_btn_id)
        // Pressed before any row is chosen, add only shows the select-a-device toast.
        add.performClick()
        assertEquals(screen.getString(R.string.please_select_device_to_add), ShadowToast.getTextOfLatestToast())

        // Row 0 is the one bonded device set above; tapping it selects that device for the next
        // add.
        screen.findViewById<RecyclerView>(R.id.recycler_view_id).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        add.performClick()
        // The chosen name is stored under getCurrentWidgetNameAA, and exactly one MyWidgetProvider
        // instance exists afterwards.
        assertEquals("JBL Flip", prefs.getString("getCurrentWidgetNameAA", null))
        assertEquals(1, AppWidgetManager.getInstance(app).getAppWidgetIds(ComponentName(app, MyWidgetProvider::class.java)).size)

        // The no-device link must open the scanner with a "scan" extra whose value is also "scan".
        screen.findViewById<View>(R.id.no_device_found_id).performClick()
        val scanner = shadowOf(screen).nextStartedActivity
        assertEquals(BluetoothScannerActivity::class.java.name, scanner.component!!.className)
        assertEquals("scan", scanner.getStringExtra("scan"))

        screen.findViewById<View>(R.id.back_press).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aBlockedPermissionOffersTheAppSettings() {
        // With BLUETOOTH_SCAN denied and no rationale set, startup must show a dialog that points
        // to the app settings.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        val screen = Robolectric.buildActivity(AddBltWidgetActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The yes button must both open the app details settings and dismiss its dialog.
        dialog.findViewById<View>(R.id.yes).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun aPermissionGrantedAtThePromptLoadsThePairedDevices() {
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:66:00:01", "JBL Flip", bonded = true)))
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        // With a rationale to show, the screen asks for the permission instead of pointing to the
        // settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true)
        val screen = Robolectric.buildActivity(AddBltWidgetActivity::class.java).setup().get()
        val request = shadowOf(screen).lastRequestedPermission
        // The grant is made in the shadow app before the result is delivered by hand. IntArray's
        // zeros equal PERMISSION_GRANTED for each name.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // After the grant, the list holds the one bonded device.
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recycler_view_id).adapter!!.itemCount)
    }
}
