package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.PopupMenu

/**
 * Receives the picked audio file and also serves as a popup-menu listener that never handles an
 * item.
 */
class EqualizerFilePickCallback(
    val activity: MusicEqualizerActivity,
) :
    PopupMenu.OnMenuItemClickListener, ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == -1) {
            val intent = result.data
            if (intent != null) {
                val uri = intent.data
                // musicUri is assigned even when null, so a pick with no data clears any earlier
                // selection.
                activity.musicUri = uri
                if (uri != null) {
                    try {
                        // Any exception from togglePlayback is dropped and the pick then has no
                        // visible effect.
                        activity.togglePlayback(uri)
                    } catch (ignored: Exception) {}
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return false
    }
}
