/*
 * Tests the settings screen and the settings tab of the main tabs. They check the rows that open
 * other screens, the bug-report dialog that hands the text to a mail app only above a length
 * check, and the skip-splash switch that only takes effect with a purchase. The purchase is
 * simulated through TestBillingStore, which is cleared before and after every test so purchases do
 * not carry from one test to the next. MainScreens provides the shared preferences, and started()
 * reads each activity the screen launches.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import com.android.billingclient.api.TestBillingStore
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HelpCentre
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivityNewTabs
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SelectLanguageActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SettingsActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.WelcomeGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 14, the settings (screen and main-screen tab): rows, the mailed bug report, the purchase-gated skip switch. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Long enough to pass the report dialog's length check, which "too short" does not.
     */
    private val longReport = "The scan finds nothing near me"

    @Before
    fun setUp() {
        MainScreens.reset()
        TestBillingStore.clear()
    }

    @After
    fun tearDown() = TestBillingStore.clear()

    private fun open() = MainScreens.open(SettingsActivity::class.java)

    /** A mail app to hand the report to. */
    private fun installGmail() {
        val compose = ComponentName("com.google.android.gm", "com.google.android.gm.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(compose)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            compose, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") }
        )
    }

    private fun report(text: String) {
        // Works on the latest dialog, so the report dialog must be the last one shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_bug_report).setText(text)
        dialog.findViewById<View>(R.id.report_now).performClick()
        idle()
    }

    @Test
    fun rowsOpenTheHelpCentreTheLanguageChoiceAndTheGuide() {
        val settings = open()
        settings.findViewById<View>(R.id.tvHelpCentre).performClick()
        // started() returns the next launched activity, so each row is checked against the screen
        // it opened.
        assertEquals(HelpCentre::class.java.name, started(settings).component!!.className)
        settings.findViewById<View>(R.id.tvLanguage).performClick()
        assertEquals(SelectLanguageActivity::class.java.name, started(settings).component!!.className)
        settings.findViewById<View>(R.id.tvTutorial).performClick()
        assertEquals(WelcomeGuideActivity::class.java.name, started(settings).component!!.className)
    }

    @Test
    fun theBugReportIsMailedOnlyWhenLongEnough() {
        installGmail()
        val settings = open()
        settings.findViewById<View>(R.id.tvContact).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A short report is rejected and the dialog stays open.
        report("too short")
        assertTrue(dialog.isShowing)
        report(longReport)
        assertFalse(dialog.isShowing)
        val mail = started(settings)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(longReport, mail.getStringExtra(Intent.EXTRA_TEXT))
        // The mail intent carries the report text and exactly one recipient.
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun skipSplashStaysOffWithoutAPurchaseAndTheUpgradeRowIsForNonPurchasers() {
        // With this flag on, the upgrade row is shown to users who have not purchased.
        prefs.edit().putBoolean("setIsPremiumBtnShow", true).commit()
        var settings = open()
        assertTrue(settings.findViewById<View>(R.id.clPremiumLay).isShown)
        val switch = settings.findViewById<SwitchCompat>(R.id.switch_skip)
        // Without a purchase, the click leaves the switch off, stores nothing and shows the
        // paywall instead.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertFalse(prefs.getBoolean("isSkipSplash", false))
        assertTrue("the paywall instead", ShadowDialog.getLatestDialog().isShowing)

        // Adds a subscription purchase to the store before the screen is opened again, so the
        // screen sees it.
        TestBillingStore.addPurchase("blt_monthly_subs", "subs", true)
        open()
        settings = open()
        // A purchaser no longer sees the upgrade row, and the skip switch now stores true.
        assertFalse(settings.findViewById<View>(R.id.clPremiumLay).isShown)
        settings.findViewById<SwitchCompat>(R.id.switch_skip).performClick()
        assertTrue(prefs.getBoolean("isSkipSplash", false))
    }

    @Test
    fun theSettingsTabMailsTheCustomerMessageAndGatesSkipSplash() {
        val main = MainScreens.open(MainActivityNewTabs::class.java)
        // The settings tab sits at pager index 2. The idle lets the pager build its views before
        // they are looked up.
        main.viewPager.currentItem = 2
        idle()
        main.findViewById<View>(R.id.skipSplashSwitchSetting).performClick()
        // No purchase exists in this test, so the tab's switch is gated the same way.
        assertFalse(prefs.getBoolean("isSkipSplash", false))

        main.findViewById<View>(R.id.CustomerServiceSettingsLL).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edittextCustomerService_settings).setText(longReport)
        dialog.findViewById<View>(R.id.buttonSendToDeveloper).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // No mail app is installed here, so the dialog still closes and a not-found toast is shown
        // instead of a mail being sent.
        assertEquals("Gmail app not found", ShadowToast.getTextOfLatestToast())
    }
}
