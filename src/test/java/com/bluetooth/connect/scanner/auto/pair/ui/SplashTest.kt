/*
 * Tests the app launch through the splash screen: the route from its start button, the agree
 * dialog on first run, and the preferences it fills from remote config and the store. Each launch
 * resolves the package's launcher intent, so tests start the app the way a launcher would.
 * Purchases and prices are staged in TestBillingStore, which is cleared around every test. Tests
 * wait for asynchronous results such as config keys, prices or purchase state with waitFor before
 * asserting.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.android.billingclient.api.TestBillingStore
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivityNewTabs
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SelectLanguageActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SplashActivity
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 1, the launch: the splash from the launcher, its start button and agree dialog, and where it leads. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() {
        MainScreens.reset()
        TestBillingStore.clear()
    }

    @After
    fun tearDown() = TestBillingStore.clear()

    private fun launch(): SplashActivity {
        // Resolves the package's launcher intent and asserts that it targets the splash, so every
        // test starts where a launcher would.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return MainScreens.open(SplashActivity::class.java, intent)
    }

    private fun tapStart(splash: SplashActivity) {
        val start = splash.findViewById<View>(R.id.letsStart)
        // The start button is hidden at first and appears later, so the tap waits until it is
        // shown.
        waitFor("the start button") { start.isShown }
        start.performClick()
        MainScreens.idle()
    }

    @Test
    fun firstRunStartAsksToAgreeThenOpensTheLanguageChoice() {
        val splash = launch()
        tapStart(splash)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree).performClick()
        val next = started(splash)
        assertEquals(SelectLanguageActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromSplash", false))
        // The counter reads 1 after the first-run path, which the message ties to the splash
        // interstitial.
        assertEquals("the splash interstitial was shown", 1, prefs.getInt("setUserActionCounterAA", 0))
        // The guide and the main screen still see the first run.
        assertTrue(prefs.getBoolean("getIsFirstTimeAppInstall", false))
    }

    @Test
    fun laterRunWithEveryPermissionGrantedGoesStraightToTheMainTabs() {
        prefs.edit().putBoolean("getIsFirstTimeAppInstall", false).commit()
        // Grants every permission the package requests, so no permission step stands between the
        // splash and the main tabs.
        val requested = app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!
        shadowOf(app).grantPermissions(*requested)
        val splash = launch()
        tapStart(splash)
        assertEquals(MainActivityNewTabs::class.java.name, started(splash).component!!.className)
    }

    @Test
    fun remoteConfigDefaultsReachThePreferencesTheScreensRead() {
        // The start button is only tapped once a remote-config key has been written.
        tapStart(launch().also { waitFor("the remote config") { prefs.contains("setIsPremiumBtnShow") } })
        assertTrue(prefs.getBoolean("setIsPremiumBtnShow", false))
        assertTrue(prefs.getBoolean("IsNativeRestAllAdShow", false))
        assertTrue(prefs.getBoolean("getIsNativeAdShowAA", false))
        // The config default for this counter is 2.
        assertEquals(2, prefs.getInt("setUserFirebaseActionCounterAA", 0))
    }

    @Test
    fun storePricesAreCachedForThePaywall() {
        // Each product id fills one price key: "133" goes to weekly, "blt_monthly_subs" to
        // monthly, "blt_subs_detail" to yearly and "blt_lifetime_purchase" to lifetime.
        TestBillingStore.addSubscription("133", "Free", "$0.99")
        TestBillingStore.addSubscription("blt_monthly_subs", "$2.99")
        TestBillingStore.addSubscription("blt_subs_detail", "$19.99")
        TestBillingStore.addInAppProduct("blt_lifetime_purchase", "$29.99")
        launch()
        waitFor("the store's prices") { prefs.contains("setWeeklyPayment") && prefs.contains("setLifetimePayment") }
        assertEquals("$0.99", prefs.getString("setWeeklyPayment", null))
        assertEquals("$2.99", prefs.getString("setMonthlyPayment", null))
        assertEquals("$19.99", prefs.getString("setYearlyPayment", null))
        assertEquals("$29.99", prefs.getString("setLifetimePayment", null))
        // The default of true makes the assertion fail if the key was never written; the absence
        // of a purchase must store false.
        assertFalse(prefs.getBoolean("getAppPurchased", true))
    }

    @Test
    fun aPurchaseLetsTheNextLaunchSkipTheSplash() {
        TestBillingStore.addPurchase("blt_monthly_subs", "subs", true)
        launch()
        // Waits until the store's purchase reaches the preferences, then enables skip for a second
        // launch.
        waitFor("the purchase state") { prefs.getBoolean("getAppPurchased", false) }
        prefs.edit().putBoolean("isSkipSplash", true).putBoolean("getIsFirstTimeAppInstall", false).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With skip on and a stored purchase, the main tabs start while the splash is being set
        // up, and the start button is never shown.
        assertEquals(MainActivityNewTabs::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(splash.findViewById<View>(R.id.letsStart).isShown)
    }

    @Test
    fun withoutASplashAdTheStartButtonWaitsForTheTimeout() {
        // A purchaser gets no ad; the store agrees with the stored state.
        TestBillingStore.addPurchase("133", "subs", true)
        // The purchase is placed both in the store and in the stored flag, so the two agree.
        prefs.edit().putBoolean("getAppPurchased", true).commit()
        val start = launch().findViewById<View>(R.id.letsStart)
        // The button is still hidden after idle(2000) and shown after idle(14000), so the timed
        // reveal falls between those two calls.
        MainScreens.idle(2000)
        assertFalse(start.isShown)
        MainScreens.idle(14000)
        assertTrue(start.isShown)
    }

    @Test
    fun withoutAPurchaseTheSkipSettingDoesNotSkip() {
        prefs.edit().putBoolean("isSkipSplash", true).putBoolean("getIsFirstTimeAppInstall", false).commit()
        val splash = launch()
        // A skip flag without a purchase still shows the start button. The default of true below
        // makes the check fail if the purchase state was never stored.
        waitFor("the start button") { splash.findViewById<View>(R.id.letsStart).isShown }
        assertFalse(prefs.getBoolean("getAppPurchased", true))
    }

    @Test
    fun termsLinkOpensThePrivacyPolicy() {
        val splash = launch()
        splash.findViewById<View>(R.id.termsUrl).performClick()
        // The terms link starts an ACTION_VIEW intent whose data is the policy page.
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://policy.example/privacy-policy.html"), intent.data)
    }
}
