/*
 * Clears a music player's stored playback position when a MediaPlayer finishes, then returns that
 * MediaPlayer to its idle state.
 */
package playback;

import android.media.MediaPlayer;

import com.bluetooth.connect.scanner.auto.pair.musicplayer.MyMusicPlayer;

public final class ResetOnCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MyMusicPlayer player;

    public ResetOnCompletionListener(MyMusicPlayer myMusicPlayer) {
        this.player = myMusicPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Zeroed first so the stored position no longer points at the end of the finished track.
        this.player.playbackPosition = 0;

        // Reset the state of the mediaplayer.
        mediaPlayer.reset();
    }
}
