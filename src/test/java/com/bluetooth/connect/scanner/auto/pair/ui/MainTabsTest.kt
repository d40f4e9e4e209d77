/*
 * Checks MainActivityNewTabs' Home tab and its exit dialog. The scan button asks for Bluetooth
 * while the adapter is off and opens ScanAndPairActivity with the "scan" hint once it is on. The
 * native-ad preference makes the tab show a view with a media slot. Back shows an exit dialog: its
 * equalizer row dismisses it and starts MusicEqualizerActivity, and its close button finishes the
 * screen. grantBluetooth grants the same three permissions on every call and sets the adapter
 * state, so a second call in a test only changes whether Bluetooth is on.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivityNewTabs
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MusicEqualizerActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ScanAndPairActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 4, the main screen: Home's scan row and the exit dialog (TetheringAndInfoTest and SettingsTest go through its other tabs). */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    @Before
    fun setUp() = MainScreens.reset()

    private fun open() = MainScreens.open(MainActivityNewTabs::class.java)

    private fun grantBluetooth(on: Boolean) {
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN
        )
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(on)
    }

    @Test
    fun homeScanOpensTheScannerWhenBluetoothIsOnAndAsksToEnableItWhenOff() {
        grantBluetooth(on = false)
        // commit stores the flag synchronously before the activity is created, so the Home tab
        // reads it when it builds its ad.
        MainScreens.prefs.edit().putBoolean("getIsNativeAdShowAA", true).commit()
        val main = open()
        // The home tab asks for its native ad with a media view.
        assertNotNull(main.findViewById<View>(R.id.ad_media))
        main.findViewById<View>(R.id.scanBtn).performClick()
        // With permissions granted but the adapter off, the scan tap asks for Bluetooth to be
        // enabled.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(main).action)
        grantBluetooth(on = true)
        main.findViewById<View>(R.id.scanBtn).performClick()
        val next = started(main)
        assertEquals(ScanAndPairActivity::class.java.name, next.component!!.className)
        assertEquals("scan", next.getStringExtra("intentHint"))
    }

    @Test
    fun backShowsTheExitDialogWhoseRowsOpenFeaturesAndWhoseCloseButtonEnds() {
        val main = open()
        main.onBackPressedDispatcher.onBackPressed()
        val exit = ShadowDialog.getLatestDialog()
        assertTrue(exit.isShowing)
        exit.findViewById<View>(R.id.equalizerLayout).performClick()
        // Choosing a feature from the exit dialog dismisses the dialog before the feature opens.
        assertFalse(exit.isShowing)
        assertEquals(MusicEqualizerActivity::class.java.name, started(main).component!!.className)

        // A second back press builds a new exit dialog, and its close button finishes the
        // activity.
        main.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.closeAppButton).performClick()
        assertTrue(main.isFinishing)
    }
}
