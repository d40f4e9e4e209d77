/*
 * Checks MainActivity, the older main screen, against Robolectric's shadow adapter and
 * permissions. The settings, help and tethering rows start their activities. A feature row moves
 * from a permission dialog to an enable request and then to ScanAndPairActivity as each check
 * passes. The Bluetooth card's text follows the adapter and the enable result, and back opens the
 * exit dialog. Each test starts from MainScreens.reset and reads started Intents with
 * MainScreens.started, which waits for the next one and passes over permission requests.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HelpCentre
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ScanAndPairActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SettingsActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.TetheringAndInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 5, the older main screen: the Bluetooth card, the feature rows and their checks, the exit dialog. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use reads the adapter from the current application.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter

    @Before
    fun setUp() = MainScreens.reset()

    private fun open() = MainScreens.open(MainActivity::class.java)

    private fun status(main: MainActivity) = main.findViewById<TextView>(R.id.bltStatusText).text.toString()

    @Test
    fun settingsAndHelpIconsAndAToolRowOpenTheirScreens() {
        val main = open()
        main.findViewById<View>(R.id.settingsLayout).performClick()
        assertEquals(SettingsActivity::class.java.name, started(main).component!!.className)
        main.findViewById<View>(R.id.faqLayout).performClick()
        assertEquals(HelpCentre::class.java.name, started(main).component!!.className)
        main.findViewById<View>(R.id.bltTetheringLayout).performClick()
        val next = started(main)
        assertEquals(TetheringAndInfoActivity::class.java.name, next.component!!.className)
        // The tethering row opens a shared screen and tells it what to show through the intentHint
        // extra.
        assertEquals("blt_tethering", next.getStringExtra("intentHint"))
    }

    @Test
    fun aFeatureRowAsksForThePermissionThenForBluetoothThenOpens() {
        // Bluetooth is off and no permission has been granted yet, so the row's first check stops
        // the tap.
        shadowOf(adapter).setEnabled(false)
        val main = open()
        main.findViewById<View>(R.id.bltPairLayout).performClick()
        // With the permission never requested, the tap shows a dialog instead of starting a
        // screen.
        assertTrue("never-asked permission: the settings dialog", ShadowDialog.getLatestDialog()?.isShowing == true)

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Once the permissions are granted, the same tap reaches the next check and asks for
        // Bluetooth to be enabled.
        main.findViewById<View>(R.id.bltPairLayout).performClick()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(main).action)

        shadowOf(adapter).setEnabled(true)
        main.findViewById<View>(R.id.bltPairLayout).performClick()
        val next = started(main)
        assertEquals(ScanAndPairActivity::class.java.name, next.component!!.className)
        // With both checks passed, the row opens the scanner with the "pair" hint.
        assertEquals("pair", next.getStringExtra("intentHint"))
    }

    @Test
    fun theBluetoothCardFollowsTheAdapterAndTheEnableAnswer() {
        shadowOf(adapter).setEnabled(false)
        val main = open()
        // A disabled adapter shows the disable string on the card.
        assertEquals(main.getString(R.string.disable), status(main))
        main.findViewById<View>(R.id.bluBltOnOffLayout).performClick()
        val request = started(main)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.action)
        // The shadow adapter stays disabled here, so the card's change to the enable text comes
        // from the RESULT_OK answer, not from the adapter.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        assertEquals(main.getString(R.string.enable), status(main))

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        main.findViewById<View>(R.id.bluBltOnOffLayout).performClick()
        // With Bluetooth on and CONNECT granted, the card opens the system Bluetooth settings
        // instead of asking for Bluetooth to be enabled.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started(main).action)
    }

    @Test
    fun backShowsTheExitDialogAndItsCloseButtonEnds() {
        val main = open()
        // Back goes through the dispatcher, so the activity's registered back callback handles it.
        main.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.closeAppButton).performClick()
        assertTrue(main.isFinishing)
    }
}
