/*
 * Tests the language list opened with an "isFromSplash" extra. From the splash, done saves the
 * chosen code and opens the welcome guide. From the settings, done opens the main screen again
 * only when the chosen language differs from the saved one. Every test resets state, and open
 * waits until all 19 entries are listed, because the list is filled after the screen starts.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.started
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.waitFor
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SelectLanguageActivity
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

/** Job 2, the language choice: from the splash it leads to the guide; from the settings it saves and reopens main. */
@RunWith(RobolectricTestRunner::class)
class SelectLanguageTest {
    @Before
    fun setUp() = MainScreens.reset()

    /**
     * The list's adapter is filled after the activity starts, so tapping before the count reaches
     * 19 could miss rows.
     */
    private fun open(fromSplash: Boolean): SelectLanguageActivity {
        val intent = Intent(app, SelectLanguageActivity::class.java).putExtra("isFromSplash", fromSplash)
        return MainScreens.open(SelectLanguageActivity::class.java, intent).also { activity ->
            waitFor("the 19 languages") { list(activity).adapter?.itemCount == 19 }
        }
    }

    private fun list(activity: SelectLanguageActivity) = activity.findViewById<RecyclerView>(R.id.rv_select_lang)

    /**
     * Scrolling and then idling makes sure the row is laid out; without that, an off-screen
     * position has no view holder and !! fails.
     */
    private fun tapLanguage(activity: SelectLanguageActivity, position: Int) {
        list(activity).scrollToPosition(position)
        idle()
        list(activity).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * The idle lets the saving and navigation that done triggers finish before the caller asserts.
     */
    private fun done(activity: SelectLanguageActivity) {
        activity.findViewById<View>(R.id.ib_done).performClick()
        idle()
    }

    @Test
    fun fromTheSplashAPickedLanguageIsSavedAndTheWelcomeGuideFollows() {
        val activity = open(fromSplash = true)
        // Position 4 is stored as "fr".
        tapLanguage(activity, 4)
        done(activity)
        assertEquals("fr", prefs.getString("setAppLanguageCode", null))
        val next = started(activity)
        assertEquals(WelcomeGuideActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromSplash", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fromTheSplashBackIsIgnoredAndDoneTakesTheFirstLanguage() {
        val activity = open(fromSplash = true)
        // Back is ignored when coming from the splash, so the activity does not finish.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        // With nothing tapped, done takes position 0, which is stored as "en".
        done(activity)
        assertEquals("en", prefs.getString("setAppLanguageCode", null))
        assertEquals(WelcomeGuideActivity::class.java.name, started(activity).component!!.className)
    }

    @Test
    fun fromTheSettingsTheSavedLanguageChangesNothingAndAnotherOneReopensTheMainScreen() {
        val activity = open(fromSplash = false)
        done(activity)
        // From the settings, tapping position 0 and pressing done starts nothing.
        // peekNextStartedActivity does not consume an entry, so null also covers the done before
        // the tap.
        tapLanguage(activity, 0)
        done(activity)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // Position 5 is stored as "de" and, being a change, opens the main screen again.
        tapLanguage(activity, 5)
        done(activity)
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
        assertEquals("de", prefs.getString("setAppLanguageCode", null))
    }
}
