package listeners

import android.app.Dialog
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.bluetooth.connect.scanner.auto.pair.extensions.requestReview
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

/**
 * A user's rating of four stars or more goes on to the store review, as Submit does; a lower one
 * is only thanked. Either way the dialog closes.
 */
class RatingChangeListener(
    private val activity: AppCompatActivity,
    private val prefHelper: PrefHelper,
    private val dialog: Dialog
) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // Only the user's own changes count; a rating set in code is ignored.
        if (!fromUser) return
        if (rating >= 4f) {
            // The flag is written whether or not the review flow actually appears.
            prefHelper.prefs.edit { putBoolean("isAppRated", true) }
            requestReview(activity)
        } else {
            showToast(activity, "Thanks for your feedback")
        }
        // The dialog closes on the first user change, so a rating cannot be adjusted.
        dialog.dismiss()
    }
}
