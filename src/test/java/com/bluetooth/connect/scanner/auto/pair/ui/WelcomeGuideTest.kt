/*
 * Robolectric tests of the four-page welcome guide and of where it leads afterwards.
 * MainScreens.reset runs before each test. open starts the guide with the isFromSplash extra, and
 * next taps the next button and then idles, so the tap's effects are done before the following
 * assertion. The first test follows a run from the splash screen with the premium flag set,
 * through the paywall dialog to the main tabs. The second follows a run after the first install,
 * where the guide just closes.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivityNewTabs
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.WelcomeGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 3, the welcome guide: four pages, then on the first run the paywall and the main screen. */
@RunWith(RobolectricTestRunner::class)
class WelcomeGuideTest {
    @Before
    fun setUp() = MainScreens.reset()

    private fun open(fromSplash: Boolean) = MainScreens.open(
        WelcomeGuideActivity::class.java, Intent(app, WelcomeGuideActivity::class.java).putExtra("isFromSplash", fromSplash)
    )

    private fun text(guide: WelcomeGuideActivity, id: Int) = guide.findViewById<TextView>(id).text.toString()

    /**
     * Each call moves the guide one page forward, or acts on the last page, before anything is
     * checked.
     */
    private fun next(guide: WelcomeGuideActivity) {
        guide.findViewById<View>(R.id.nextbtn_onboarding).performClick()
        idle()
    }

    @Test
    fun firstRunPagesLeadThroughThePaywallToTheMainTabs() {
        // With setIsPremiumBtnShow true, the tap on the last page should show the paywall dialog
        // before the main screen.
        prefs.edit().putBoolean("setIsPremiumBtnShow", true).commit()
        val guide = open(fromSplash = true)
        assertEquals(guide.getString(R.string.title_onboarding1), text(guide, R.id.title_onboarding))
        // Pressing back on the first page must not close the guide.
        guide.onBackPressedDispatcher.onBackPressed()
        assertFalse(guide.isFinishing)
        // Three taps go from page 1 to page 4, where the button reads start_now and the skip
        // button is shown.
        repeat(3) { next(guide) }
        assertEquals(guide.getString(R.string.title_onboarding4), text(guide, R.id.title_onboarding))
        assertEquals(guide.getString(R.string.start_now), text(guide, R.id.nextbtn_onboarding))
        assertTrue(guide.findViewById<View>(R.id.skip_btn).isShown)

        // A fourth tap on the last page opens the paywall instead of another page.
        next(guide)
        val paywall = ShadowDialog.getLatestDialog()
        assertTrue(paywall.isShowing)
        idle(600)
        paywall.findViewById<View>(R.id.setting_cross).performClick()
        assertEquals(MainActivityNewTabs::class.java.name, started(guide).component!!.className)
        assertTrue(guide.isFinishing)
        // Leaving the paywall for the main screen should raise setUserActionCounterAA from its
        // default of 0 to 1.
        assertEquals(1, prefs.getInt("setUserActionCounterAA", 0))
    }

    @Test
    fun laterTheGuideFromTheSettingsJustCloses() {
        // With getIsFirstTimeAppInstall false and no splash flag, the fourth tap should finish the
        // guide without starting any activity. peekNextStartedActivity checks this without
        // removing anything from the queue.
        prefs.edit().putBoolean("getIsFirstTimeAppInstall", false).commit()
        val guide = open(fromSplash = false)
        repeat(4) { next(guide) }
        assertTrue(guide.isFinishing)
        assertNull(shadowOf(guide).peekNextStartedActivity())
    }
}
