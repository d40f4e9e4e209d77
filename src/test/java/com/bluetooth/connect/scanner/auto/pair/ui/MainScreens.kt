package com.bluetooth.connect.scanner.auto.pair.ui

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Looper
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests of the launch and main screens share: fresh singletons, the main looper, the screen a tap starts. */
object MainScreens {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = PrefHelper.getInstance(app).prefs

    /** The singletons outlive a test's application: start them afresh. */
    fun reset() {
        PrefHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        for ((name, value) in listOf("prefs" to null, "loadedAd" to null, "adShownTime" to 0L, "isLoading" to false)) {
            InterstitialManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(InterstitialManager, value)
        }
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits, letting the clock run, as ads, timers and coroutines need. */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            Thread.sleep(5)
            idle(100)
        }
        fail("timed out waiting for $what")
    }

    /** The next screen a screen starts (after its interstitial, if one shows); system permission requests are passed. */
    fun started(from: Activity): Intent {
        while (true) {
            waitFor("a screen started by ${from.javaClass.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
            val intent = shadowOf(from).nextStartedActivity
            if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) return intent
        }
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}
