/*
 * Checks the themes screen, which lists four themes. Applying one shows a dialog, and after a
 * delay the choice is saved, MainActivity is started and the screen finishes. A settings screen
 * built afterwards then resolves its primary colour from the saved theme, which shows the choice
 * reaches screens created later.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The Java themes screen, as the Java settings start it. */
@RunWith(RobolectricTestRunner::class)
class SelectThemesActivityTest {
    /**
     * Resolves colorPrimary through the activity's theme with references followed, so data holds
     * the final colour int.
     */
    private fun primaryColour(screen: android.app.Activity) =
        TypedValue().also { screen.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }.data

    @Test
    fun applyingAThemeSavesItRestartsAtTheMainScreenAndTheScreensWearIt() {
        BluetoothScreens.grantAndEnable()
        val themes = Robolectric.buildActivity(SelectThemesActivity::class.java).setup().get()
        // The themes screen uses the same list and apply-button ids as the language screen.
        val list = themes.findViewById<RecyclerView>(R.id.rv_app_language_id)
        assertEquals(4, list.adapter!!.itemCount)
        // Position 2, counted from zero, is saved as "theme3".
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        themes.findViewById<View>(R.id.btn_apply_language_id).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The dialog stays up while the delayed save and restart run. 1200 ms of fake time covers
        // that, and the queue is then drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        idle()
        assertEquals("theme3", prefs.getString("setAppliedThemeHint", null))
        assertEquals(MainActivity::class.java.name, shadowOf(themes).nextStartedActivity.component!!.className)
        assertTrue(themes.isFinishing)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The colour that the third theme gives colorPrimary, read from a screen created after the
        // choice.
        assertEquals(0xFF6A1B9A.toInt(), primaryColour(settings))
    }
}
