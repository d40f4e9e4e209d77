/*
 * Drives the music player through MusicEqualizerActivity. A content URI returned by the picker
 * starts playback, and the pause button toggles between pausing and resuming. The activity's
 * musicPlayer keeps the position to resume from. Fake looper time stands for playback time, so
 * each idleFor moves the track forward by that much.
 */
package com.bluetooth.connect.scanner.auto.pair.musicplayer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MusicEqualizerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The equalizer's player: a picked track plays, pauses, resumes where it stopped and resets at its end. */
@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {
    @Test
    fun aPickedTrackPlaysPausesResumesAtItsPositionAndResetsAtTheEnd() {
        MainScreens.reset()
        val track = Uri.parse("content://media/external/audio/media/7")
        // Registers the track with Robolectric's player as 10,000 ms long with no preparation
        // delay, so it plays as soon as it is picked.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), track), ShadowMediaPlayer.MediaInfo(10_000, 0)
        )
        val controller = Robolectric.buildActivity(MusicEqualizerActivity::class.java).setup()
        val activity = controller.get()
        val looper = shadowOf(Looper.getMainLooper())

        activity.findViewById<View>(R.id.btn_local_music).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Hands the picker's result back as if the user had chosen the track.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(track))
        val player = activity.musicPlayer!!.mediaPlayer!!
        assertTrue(player.isPlaying)

        looper.idleFor(Duration.ofSeconds(3))
        activity.findViewById<View>(R.id.button_pause).performClick()
        assertFalse(player.isPlaying)
        // Three seconds of fake playback give a saved position of 3000 ms.
        assertEquals(3000, activity.musicPlayer!!.playbackPosition)

        // Five seconds spent paused leave the position at 3000.
        looper.idleFor(Duration.ofSeconds(5))
        activity.findViewById<View>(R.id.button_pause).performClick()
        looper.idle()
        assertTrue(player.isPlaying)
        // Resuming seeks back to the saved position.
        assertEquals(3000, player.currentPosition)

        // Starting from 3000 ms, another 8 s passes the 10,000 ms end after 7 s. Completion stops
        // playback, clears the saved position and resets the player to IDLE.
        looper.idleFor(Duration.ofSeconds(8))
        assertFalse(player.isPlaying)
        assertEquals(0, activity.musicPlayer!!.playbackPosition)
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).state)

        // Left and back, the button plays the picked track again.
        controller.pause().stop().restart().resume()
        activity.findViewById<View>(R.id.button_pause).performClick()
        looper.idle()
        // musicPlayer and mediaPlayer are read again here, since they may be new objects after the
        // round trip.
        assertTrue(activity.musicPlayer!!.mediaPlayer!!.isPlaying)
    }
}
