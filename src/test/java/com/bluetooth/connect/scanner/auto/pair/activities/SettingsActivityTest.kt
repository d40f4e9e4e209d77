/*
 * Checks that each settings row starts the expected screen or intent: themes, language, a share
 * chooser, the store page for this package, and a privacy VIEW intent.
 */
package com.bluetooth.connect.scanner.auto.pair.activities

import android.content.Intent
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Java settings hub, as the distance screen starts it. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun itsRowsOpenThemesLanguageShareRateAndPrivacy() {
        BluetoothScreens.grantAndEnable()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Clicks a row, drains the main looper and takes the next started intent. Each call
        // consumes that intent, so every check sees only its own row's intent.
        val started = { id: Int -> settings.findViewById<View>(id).performClick(); idle(); shadowOf(settings).nextStartedActivity }

        assertEquals(SelectThemesActivity::class.java.name, started(R.id.rl_select_theme_id).component!!.className)
        assertEquals(SelectAppLanguageActivity::class.java.name, started(R.id.rl_select_language_id).component!!.className)
        val share = started(R.id.ll_share_app_layout_id)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent's text must
        // carry the app's package id.
        val shared = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=${settings.packageName}"))
        // The rate row builds the store details address from packageName, so the address follows
        // the application id.
        assertEquals("https://play.google.com/store/apps/details?id=${settings.packageName}",
            started(R.id.ll_rate_us_layout_id).dataString)
        // Only the action is checked, not the address it opens.
        assertEquals(Intent.ACTION_VIEW, started(R.id.ll_privacy_layout_id).action)
    }
}
