/*
 * Loads a native ad into the given FrameLayout, or hides that container when ads are off or the
 * app has been purchased. It builds an AdLoader for the native ad unit id string and registers
 * NativeAdViewBinder as the native-ad callback, passing it the manager, the media and image flags,
 * and the container. It also sets default video options and an AdLoaderListener, then sends a
 * default AdRequest. Loading is asynchronous, so the call returns before any ad arrives.
 */
package com.bluetooth.connect.scanner.auto.pair.extensions

import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.AdLoaderListener
import com.bluetooth.connect.scanner.auto.pair.ads.NativeAdManager
import com.bluetooth.connect.scanner.auto.pair.ads.NativeAdViewBinder
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions

fun showNativeAd(
    activity: AppCompatActivity, view: FrameLayout,
    isAd: Boolean,
    needMediaView: Boolean,
    isImageAd: Boolean
) = with(activity) {

    if (isAd) {
        // A new manager is made on every call and is reachable only through the binder built
        // below.
        val nativeAdManager = NativeAdManager()

        val prefHelper = PrefHelper.getInstance(this)
        // The purchase check overrides isAd, so a purchased app hides the container even when ads
        // are requested.
        if (prefHelper.isAppPurchased()) {
            view.visibility = View.GONE
            return@with
        }
        // Any exception while building or requesting the ad is caught and ignored, and the
        // container keeps whatever visibility it already had.
        try {
            val builder = AdLoader.Builder(this, getString(R.string.admobNativeId))
            val nativeAdViewBinder =
                NativeAdViewBinder(nativeAdManager, needMediaView, this, isImageAd, view)

            builder.forNativeAd(nativeAdViewBinder)
            // No video settings are changed, so the SDK defaults apply to video ads.
            val videoOptions = VideoOptions.Builder()
                .build()
            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
            builder.withNativeAdOptions(adOptions)
            builder.withAdListener(AdLoaderListener())
            val adLoader = builder.build()
            val adRequest = AdRequest.Builder().build()
            // The loaded ad is delivered to the binder, and load events go to AdLoaderListener.
            adLoader.loadAd(adRequest)
        } catch (e: Exception) {
        }

    } else {
        view.visibility = View.GONE
    }
}
