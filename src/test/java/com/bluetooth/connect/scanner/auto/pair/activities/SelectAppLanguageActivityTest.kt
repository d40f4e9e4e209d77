/*
 * Checks the language screen, which lists 12 languages. Apply does nothing until a row is chosen.
 * After a choice, it saves the language code, changes the default locale, then after a delay
 * restarts at MainActivity and finishes.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

/** The Java language screen, as the Java settings start it. */
@RunWith(RobolectricTestRunner::class)
class SelectAppLanguageActivityTest {
    /**
     * Read when the instance is made. JUnit makes one instance per test, so this is the locale as
     * it stood before that test.
     */
    private val before = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(before)

    @Test
    fun choosingALanguageSavesItAndRestartsAtTheMainScreen() {
        BluetoothScreens.grantAndEnable()
        val screen = Robolectric.buildActivity(SelectAppLanguageActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_app_language_id)
        assertEquals(12, list.adapter!!.itemCount)
        val apply = screen.findViewById<View>(R.id.btn_apply_language_id)
        apply.performClick()
        assertNull("nothing chosen: nothing happens", shadowOf(screen).nextStartedActivity)

        // Position 2 is the row whose code is "fr", as the asserts below show.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        apply.performClick()
        // The restart is posted with a delay, and 1200 ms of fake time is enough to run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertEquals("fr", prefs.getString("setAppLanguageCode", null))
        assertEquals("fr", Locale.getDefault().language)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
