/*
 * Plays an audio Uri through a single MediaPlayer owned by the given equalizer activity. The
 * player can resume from a stored playback position. The constructor attaches a
 * ResetOnCompletionListener that receives this object. play() rebuilds the player's source each
 * time it starts. A call made while audio is playing does nothing.
 */
package com.bluetooth.connect.scanner.auto.pair.musicplayer

import android.media.MediaPlayer
import android.net.Uri
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MusicEqualizerActivity
import playback.ResetOnCompletionListener

class MyMusicPlayer(val activity: MusicEqualizerActivity) {
    var mediaPlayer: MediaPlayer? = null
    /**
     * Exposed to Java callers as a plain field. When play() starts a track, a value above 0 is
     * used as the millisecond offset to seek to.
     */
    @JvmField var playbackPosition: Int = 0

    init {
        mediaPlayer = MediaPlayer().apply {
            setOnCompletionListener(ResetOnCompletionListener(this@MyMusicPlayer))
        }
    }

    fun play(musicUri: Uri) {
        try {
            // This covers the case where mediaPlayer was set to null after construction. A player
            // created here does not get the completion listener attached in init.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }

            // While audio is playing, the call returns without effect, even if musicUri names a
            // different track.
            if (mediaPlayer!!.isPlaying.not()) {
                mediaPlayer!!.apply {
                    // Calling reset() first returns the player to its idle state, so setDataSource
                    // is legal even after an earlier track or error.
                    reset()
                    setDataSource(activity, musicUri)
                    // The prepare is synchronous and blocks the calling thread until the source is
                    // ready.
                    prepare()
                    if (playbackPosition > 0) {
                        seekTo(playbackPosition)
                    }
                    start()
                }
            }
        } catch (e: Exception) {
            // Any failure, such as an unreadable Uri or a prepare error, is only logged. Playback
            // then simply does not start.
            e.printStackTrace()
        }
    }

}
