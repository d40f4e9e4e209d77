package com.bluetooth.connect.scanner.auto.pair.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivityNewTabs
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MusicEqualizerActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ScanAndPairActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.TetheringAndInfoActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 4, the main screen: its Home, More tools and Settings tabs, the features they open and the exit dialog. */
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
    fun threeTabsOpenOnHomeAndATabShowsItsPage() {
        val main = open()
        val tabs = main.findViewById<TabLayout>(R.id.mainTabLayout)
        assertEquals(listOf("Home", "More Tools", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(MainActivityNewTabs.HOME_TAB, main.viewPager.currentItem)
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(2, main.viewPager.currentItem)
    }

    @Test
    fun homeScanOpensTheScannerWhenBluetoothIsOnAndAsksToEnableItWhenOff() {
        grantBluetooth(on = false)
        val main = open()
        main.findViewById<View>(R.id.scanBtn).performClick()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(main).action)
        grantBluetooth(on = true)
        main.findViewById<View>(R.id.scanBtn).performClick()
        val next = started(main)
        assertEquals(ScanAndPairActivity::class.java.name, next.component!!.className)
        assertEquals("scan", next.getStringExtra("intentHint"))
    }

    @Test
    fun moreToolsRowOpensItsScreen() {
        val main = open()
        main.findViewById<View>(R.id.tv_blt_info).performClick()
        val next = started(main)
        assertEquals(TetheringAndInfoActivity::class.java.name, next.component!!.className)
        assertEquals("blt_info", next.getStringExtra("intentHint"))
    }

    @Test
    fun backShowsTheExitDialogWhoseRowsOpenFeaturesAndWhoseCloseButtonEnds() {
        val main = open()
        main.onBackPressedDispatcher.onBackPressed()
        val exit = ShadowDialog.getLatestDialog()
        assertTrue(exit.isShowing)
        exit.findViewById<View>(R.id.equalizerLayout).performClick()
        assertFalse(exit.isShowing)
        assertEquals(MusicEqualizerActivity::class.java.name, started(main).component!!.className)

        main.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.closeAppButton).performClick()
        assertTrue(main.isFinishing)
    }
}
