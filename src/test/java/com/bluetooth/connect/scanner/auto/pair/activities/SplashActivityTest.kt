/*
 * Checks the splash screen in sequence. Once the start button is shown, the animation layout is
 * gone and the remote config defaults are already copied into the ad preferences. Clicking the
 * start button opens MainActivity after a short delay and finishes the splash.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.os.Looper
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.waitUntil
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Java splash (started by an explicit intent: nothing starts it). */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun remoteConfigDefaultsAndTheSplashAdRevealStartWhichOpensTheMainScreen() {
        BluetoothScreens.grantAndEnable()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val start = splash.findViewById<View>(R.id.lets_start_id)
        // The button appears only later, so the test polls with waitUntil rather than checking
        // right after setup.
        waitUntil("the start button") { start.isShown }
        assertEquals(View.GONE, splash.findViewById<View>(R.id.animlayout_id).visibility)
        // remote_config_defaults.xml, copied into the keys the ads read
        assertEquals(2, prefs.getInt("setAdCounterAA", 0))
        assertEquals(2, prefs.getInt("setUserFirebaseActionCounterAA", 0))
        assertTrue(prefs.getBoolean("getIsSplashAdShow", false))

        start.performClick()
        // The switch to MainActivity is delayed, and one second of fake time runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
