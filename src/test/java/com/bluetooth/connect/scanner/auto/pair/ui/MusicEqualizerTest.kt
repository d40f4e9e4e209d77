/*
 * Drives the music equalizer screen through its views and checks where each change lands: in the
 * screen's equalizer and bass-boost objects, in the stored preferences, and in the music stream
 * volume. Each test first runs BluetoothScreens.grantAndEnable. The first test opens the screen
 * with the intent the main screen's button produces and walks through switch, preset, bass, volume
 * and local-music steps on one activity, so each assertion sees the state the earlier steps left.
 * The second test seeds the preferences that the first one writes, then reopens the screen to
 * check they are applied.
 */
package com.bluetooth.connect.scanner.auto.pair.ui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.prefs
import com.bluetooth.connect.scanner.auto.pair.ui.BluetoothScreens.tapOnMainScreen
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MusicEqualizerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicEqualizerTest {
    @Before
    fun setUp() = BluetoothScreens.grantAndEnable()

    /**
     * setup() takes the activity through create, start and resume, so its views and audio effects
     * exist before get() returns it.
     */
    private fun open() = Robolectric.buildActivity(MusicEqualizerActivity::class.java).setup().get()

    @Test
    fun switchPresetVolumeAndLocalMusic() {
        // tapOnMainScreen returns the intent the main screen fires for this button, so the test
        // also covers the extras that route carries.
        val activity = Robolectric.buildActivity(MusicEqualizerActivity::class.java,
            tapOnMainScreen(R.id.tv_btn_music_equalizer_main)).setup().get()
        // With the switch still off, the overlay view stays visible and the equalizer is disabled.
        assertEquals(View.VISIBLE, activity.equalizerAlphaView.visibility)
        assertFalse(activity.equalizer!!.enabled)

        activity.findViewById<SwitchCompat>(R.id.switch_eq).performClick()
        assertTrue(activity.equalizer!!.enabled)
        assertEquals(View.GONE, activity.equalizerAlphaView.visibility)
        // The switch state is stored under this key, and the second test seeds the same key to
        // check that the state is restored.
        assertTrue(prefs.getBoolean("getIsEqualizerOn", false))

        // The preset menu moves the five bars and with them the equalizer's bands.
        activity.findViewById<View>(R.id.txt_music).performClick()
        // Runs the pending main-looper work so the preset popup is actually shown before it is
        // read.
        idle()
        // The preset list is either a ListView inside the popup's content or the content itself,
        // and the elvis operator handles both.
        val presets = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
            ?: shadowOf(app).latestPopupWindow.contentView as ListView
        // single() fails if "Rock" appears zero times or more than once, so the lookup also proves
        // the label is unique.
        val rock = (0 until presets.adapter.count).single { presets.adapter.getItem(it).toString() == "Rock" }
        presets.performItemClick(null, rock, rock.toLong())
        assertEquals("Rock", activity.selectedMusicTypeTxt.text.toString())
        assertEquals(listOf(75, 65, 45, 65, 75), listOf(activity.seekBar60Hz, activity.seekBar230Hz,
            activity.seekBar910Hz, activity.seekBar3_5KHz, activity.seekBar14KHz).map { it.progress })
        // Band levels are in millibels. The asserted pairs both fit level = (progress − 50) × 20:
        // bar 75 gives (75 − 50) × 20 = 500, and bar 45 gives −100.
        assertEquals(500, activity.equalizer!!.getBandLevel(0).toInt())
        assertEquals(-100, activity.equalizer!!.getBandLevel(2).toInt())

        // Bass arc: progress x 10 is the strength, and it is kept for the next visit.
        activity.seekBarBassBoost.setProgress(40)
        assertEquals(400, activity.bassBoost!!.roundedStrength.toInt())
        // The preference keeps the raw bar progress (40), not the strength (400).
        assertEquals(40, prefs.getInt("getLastSavedBass", 0))

        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        activity.seekBarVolume.setProgress(3)
        // The volume bar's progress is used directly as the music stream index, so 3 reads back as
        // 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        activity.findViewById<View>(R.id.btn_local_music).performClick()
        // nextStartedActivityForResult consumes the activity that was started for a result; the
        // access throws if the picker was never started that way.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("audio/*", picker.type)
    }

    @Test
    fun reopenedScreenKeepsEqualizerAndBassInForce() {
        // commit() writes synchronously, so both values are stored before the activity reads them
        // while it is created.
        prefs.edit().putBoolean("getIsEqualizerOn", true).putInt("getLastSavedBass", 80).commit()
        val activity = open()
        // Lets any restoration work the screen posted to the main looper run before the checks.
        idle()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.switch_eq).isChecked)
        assertTrue(activity.equalizer!!.enabled)
        assertTrue(activity.bassBoost!!.enabled)
        assertEquals(80, activity.seekBarBassBoost.progress)
        // The stored bar value 80 becomes a strength of 80 × 10 = 800, the same scale as 40 → 400
        // in the first test.
        assertEquals(800, activity.bassBoost!!.roundedStrength.toInt())
    }
}
