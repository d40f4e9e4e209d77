/*
 * Receives a loaded AdMob native ad and destroys the ad the shared NativeAdManager held before it.
 * It then picks one of three layouts and binds the new ad into the given FrameLayout.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdViewBinder(
    private val manager: NativeAdManager,
    private val showMedia: Boolean,
    private val activity: AppCompatActivity,
    private val mediaLess: Boolean,
    private val frameLayout: FrameLayout
) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(ad: NativeAd) {
        // Destroying the old ad before replacing the reference keeps one live ad per manager.
        manager.ad?.destroy()
        manager.ad = ad

        val adView = when {
            // showMedia takes precedence over mediaLess when both are true; with neither set, the
            // small-media layout is used.
            showMedia -> activity.layoutInflater.inflate(R.layout.ad_unified_media, null)
            mediaLess -> activity.layoutInflater.inflate(R.layout.ad_unified_medialess, null)
            else -> activity.layoutInflater.inflate(R.layout.ad_unified_medsmall, null)
        } as NativeAdView

        try {
            NativeAdManager.populateAdView(ad, adView, showMedia, mediaLess)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        } catch (e: Exception) {
            // Binding failures are ignored; the container stays unchanged
        }
    }
}
