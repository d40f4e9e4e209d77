/*
 * Tests adding a home-screen widget without a purchase. setUp grants Bluetooth, bonds one device,
 * reports pin requests as supported, and opens AddWidgetActivity with the Intent from the main
 * screen's widget row. It then waits for the device list and selects its only row. tapAdd presses
 * the add button and returns the popup only while an AlertDialog is showing, so null means the
 * widget was added without asking. One test gives the active network internet and validated
 * capabilities so the ad route works. The other gives it none, so the ad button reports no
 * internet and the popup comes back.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.adapter
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.device
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.waitUntil
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.AddWidgetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddWidgetTest {
    private lateinit var activity: AddWidgetActivity

    @Before
    fun setUp() {
        // This also resets PrefHelper and InterstitialManager, so no ad or preference state
        // carries over between tests.
        BluetoothScreens.grantAndEnable()
        // bonded = true puts the device in the bonded set, which is where the widget list takes
        // its rows from.
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:66:00:01", "JBL Flip", bonded = true)))
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        // tapOnMainScreen builds the main screen, taps tv_widget, waits out any interstitial and
        // returns the started Intent, which this activity is built with.
        activity = Robolectric.buildActivity(AddWidgetActivity::class.java, BluetoothScreens.tapOnMainScreen(R.id.tv_widget)).setup().get()
        // The list fills asynchronously, and waitUntil polls with the clock held still, so it does
        // not advance any timers.
        waitUntil("the paired device") { activity.widgetAdapter!!.devices.size == 1 }
        idle()
        // Selecting the device first gives the add button a widget name to save.
        activity.findViewById<RecyclerView>(R.id.widgetRecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.performClick()
    }

    private fun tapAdd(): AlertDialog? {
        activity.findViewById<View>(R.id.addWidgetBtn).performClick()
        idle()
        // The safe cast gives null when the latest dialog is missing or is not an AlertDialog, and
        // takeIf drops one that is already dismissed, so a popup from an earlier tap does not
        // count.
        return (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
    }

    @Test
    fun rewardedAdLetsANonPurchaserAddTheWidget() {
        // The network counts as online only when it has both INTERNET and VALIDATED, and both are
        // added here.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)

        tapAdd()!!.findViewById<View>(R.id.watchAdBtn)!!.performClick()
        idle()
        assertEquals(activity.getString(R.string.productAddedSuccessfully), ShadowToast.getTextOfLatestToast())
        // The reward sets isWatchAdChecked, so the next add tap goes through without the popup.
        assertTrue(activity.isWatchAdChecked)

        assertNull(tapAdd())
        assertEquals("JBL Flip", prefs.getString("getCurrentWidgetNameAA", null))
        // Adding the widget uses up the reward, so isWatchAdChecked goes back to false.
        assertFalse(activity.isWatchAdChecked)
    }

    @Test
    fun withoutTheAdOrNetworkNoWidgetIsAdded() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A capabilities object with nothing added makes the active network count as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        tapAdd()!!.findViewById<View>(R.id.watchAdBtn)!!.performClick()
        idle()
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())

        // Closing the popup unlocks nothing: the next tap shows it again and no widget name is
        // stored.
        tapAdd()!!.findViewById<View>(R.id.closeIcon)!!.performClick()
        val popupAgain = tapAdd()
        assertTrue(popupAgain!!.isShowing)
        assertNull(prefs.getString("getCurrentWidgetNameAA", null))
    }
}
