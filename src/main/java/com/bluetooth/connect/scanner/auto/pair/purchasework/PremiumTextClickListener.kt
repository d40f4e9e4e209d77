package com.bluetooth.connect.scanner.auto.pair.purchasework

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.extensions.openPrivacyPolicy

/**
 * The premium dialog's links: mode 0 (the agreement text) opens the privacy policy, any other
 * mode (the plan info) opens the store's subscription page.
 */
class PremiumTextClickListener(
    private val activity: AppCompatActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only 0 is special; every other value opens the subscriptions page.
        if (mode == 0) {
            activity.openPrivacyPolicy()
            return
        }
        // This is the account's general subscriptions page, not a page for one product.
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        )
    }
}
