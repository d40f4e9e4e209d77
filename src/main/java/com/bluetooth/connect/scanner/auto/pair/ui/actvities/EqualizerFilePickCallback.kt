package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Activity
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.PopupMenu

/**
 * Receives the picked audio file and also serves as a popup-menu listener that applies the preset named by an
 * item.
 */
class EqualizerFilePickCallback(
    val activity: MusicEqualizerActivity,
) :
    PopupMenu.OnMenuItemClickListener, ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (intent != null) {
                val uri = intent.data
                // musicUri is assigned even when null, so a pick with no data clears any earlier
                // selection.
                activity.musicUri = uri
                if (uri != null) {
                    try {
                        // Any exception from playOrPauseMusic is dropped and the pick then has no
                        // visible effect.
                        activity.playOrPauseMusic(uri)
                    } catch (ignored: Exception) {}
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val bandProgress = PRESETS[item.title.toString()] ?: return false
        activity.selectedMusicTypeTxt.text = item.title
        activity.updateBandProgress(bandProgress)
        return true
    }

    companion object {
        /**
         * Bar progress from 60 Hz to 14 kHz for each menu title, 50 being flat; these are the
         * platform equalizer's presets, whose dB levels give a progress of 50 + 5 per dB.
         */
        val PRESETS = mapOf(
            "Classic" to arrayOf(75, 65, 40, 70, 70),
            "Dance" to arrayOf(80, 50, 60, 70, 55),
            "Folk" to arrayOf(65, 50, 50, 60, 45),
            "Flat" to arrayOf(50, 50, 50, 50, 50),
            "Pop" to arrayOf(45, 60, 75, 55, 40),
            "Jazz" to arrayOf(70, 60, 40, 60, 75),
            "Rock" to arrayOf(75, 65, 45, 65, 75),
            "Hip Hop" to arrayOf(75, 65, 50, 55, 65),
            "Heavy Metal" to arrayOf(70, 55, 95, 65, 50),
        )
    }
}
