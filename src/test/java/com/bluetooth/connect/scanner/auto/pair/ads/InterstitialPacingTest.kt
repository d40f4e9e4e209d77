/*
 * Tests InterstitialManager against the switches stored through PrefHelper. loadIfNeeded fills the
 * shared loadedAd, and showInterstitial reports true or false to the listener. The tests steer the
 * outcome through the user-action counter, the show and purchase flags, and the remote ad counter.
 * loadedAd and the preferences outlive a single test, so setUp runs the shared reset first and
 * each test sets the counters it relies on.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Interstitial pacing: the purchase and remote switches, the user-action counter and the 18 s gap. */
@RunWith(RobolectricTestRunner::class)
class InterstitialPacingTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var prefHelper: PrefHelper
    private val results = mutableListOf<Boolean>()
    /**
     * Records each listener callback in order: true when an ad was shown, false when the caller
     * should go on without one.
     */
    private val listener = InterstitialControllerListener { results.add(it) }

    @Before
    fun setUp() {
        MainScreens.reset()
        prefHelper = PrefHelper.getInstance(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup(), so the activity's onCreate finds an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun loadAnAd() {
        InterstitialManager.loadIfNeeded(activity)
        idle()
        assertNotNull(InterstitialManager.loadedAd)
    }

    private fun showAndDismiss() {
        InterstitialManager.showInterstitial(activity, listener)
        // One second of fake time lets the shown ad reach its dismissal. The idle after it runs
        // the reload that the dismissal queues.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        idle()
    }

    @Test
    fun counterAtThresholdShowsTheAdThenTheGapHoldsTheNextOneAndCountsTheAction() {
        loadAnAd()
        // A value of 2 meets the threshold, so the counter alone lets the ad show.
        prefHelper.setUserActionCounter(2)
        showAndDismiss()
        assertEquals(listOf(true), results)
        // Dismissal reloads for the next show.
        assertNotNull(InterstitialManager.loadedAd)

        // This call comes right after a dismissal and below the threshold. The 18 s gap applies,
        // so the call reports false and the counter goes from 0 to 1 instead.
        prefHelper.setUserActionCounter(0)
        InterstitialManager.showInterstitial(activity, listener)
        assertEquals(listOf(true, false), results)
        assertEquals(1, prefHelper.getUserActionCounter())
        assertNotNull("the held ad stays for later", InterstitialManager.loadedAd)
    }

    @Test
    fun belowThresholdAnAdShowsWhenNoneWasDismissedRecently() {
        loadAnAd()
        // The counter is below the threshold, but with no recent dismissal the ad still shows.
        prefHelper.setUserActionCounter(0)
        showAndDismiss()
        assertEquals(listOf(true), results)
    }

    @Test
    fun purchasedUsersAndSwitchedOffAdsAreNeverShownOne() {
        loadAnAd()
        prefHelper.setUserActionCounter(5)
        // Written with commit(), so the flag is in place before the show runs. Either off switch
        // alone gives false and leaves the loaded ad unused.
        prefHelper.prefs.edit().putBoolean("getIsShowAdAA", false).commit()
        showAndDismiss()
        prefHelper.prefs.edit().putBoolean("getIsShowAdAA", true).commit()
        prefHelper.setAppPurchased(true)
        showAndDismiss()
        assertEquals(listOf(false, false), results)
        assertNotNull(InterstitialManager.loadedAd)
    }

    @Test
    fun withNoLoadedAdTheCallerGoesOnAndALoadStarts() {
        prefHelper.setUserActionCounter(5)
        // No load has happened, so even a counter of 5 gives false at once. The load starts now
        // and completes on the next idle.
        InterstitialManager.showInterstitial(activity, listener)
        assertEquals(listOf(false), results)
        idle()
        assertNotNull(InterstitialManager.loadedAd)
    }

    @Test
    fun pastTheRemoteAdCounterOnlyEveryThirdCallLoadsAndOnlyWithExtraAdsAllowed() {
        // With the remote counter at 1, every load after the first one below is past it.
        prefHelper.prefs.edit().putInt("setAdCounterAA", 1).commit()
        loadAnAd()
        InterstitialManager.loadedAd = null
        // Four calls past the counter load nothing while the extras switch is off.
        repeat(4) { InterstitialManager.loadIfNeeded(activity) }
        idle()
        assertNull(InterstitialManager.loadedAd)

        // With extras allowed, the next call loads and the two after it are held, so loads come at
        // most once in three calls.
        prefHelper.prefs.edit().putBoolean("setIsAllowExtraAds22", true).commit()
        InterstitialManager.loadIfNeeded(activity)
        idle()
        assertNotNull(InterstitialManager.loadedAd)
        InterstitialManager.loadedAd = null
        repeat(2) { InterstitialManager.loadIfNeeded(activity) }
        idle()
        assertNull("the next two calls are held", InterstitialManager.loadedAd)
    }
}
