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

/** What the screens' tests share: fresh singletons, the main looper, waiting, the screen a tap starts. */
object MainScreens {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = PrefHelper.getInstance(app).prefs

    /** The singletons outlive a test's application: start them afresh. */
    fun reset() {
        // With the static field nulled, getInstance builds a new PrefHelper on this test's
        // application.
        PrefHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // These names must match the object's declared fields, or getDeclaredField throws. Each is
        // set back to its starting value.
        for ((name, value) in listOf("prefs" to null, "loadedAd" to null, "adShownTime" to 0L, "loadTime" to 0L,
            "isLoading" to false, "adRequestCounter" to 0, "acAdCounter" to 0)) {
            InterstitialManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(InterstitialManager, value)
        }
    }

    /**
     * Moves the looper clock by millis and runs what falls due. With 0, only tasks due now run.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits up to 5 s, letting the clock run clockStep ms a turn, as ads, timers and coroutines need. */
    fun waitFor(what: String, clockStep: Long = 100, condition: () -> Boolean) {
        // The deadline is wall-clock time, because the looper clock only moves when idled.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // The sleep gives background threads, such as Dispatchers.IO, time to post their
            // results.
            Thread.sleep(5)
            idle(clockStep)
        }
    }

    /** The next screen a screen starts (after its interstitial, if one shows); system permission requests are passed. */
    fun started(from: Activity): Intent {
        while (true) {
            // peek does not consume the Intent, and the wait ends once one is queued.
            waitFor("a screen started by ${from.javaClass.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
            val intent = shadowOf(from).nextStartedActivity
            // A permission request is dropped, and the loop waits for the next started Intent.
            if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) return intent
        }
    }

    /**
     * The idle after setup runs the work the screen posted while starting.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}
