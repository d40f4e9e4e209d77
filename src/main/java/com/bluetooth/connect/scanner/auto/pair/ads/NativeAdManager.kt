package com.bluetooth.connect.scanner.auto.pair.ads

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Holds the ad currently shown, so the binder can destroy it before storing a new one.
 */
class NativeAdManager {
    var ad: NativeAd? = null

    companion object {
        fun populateAdView(
            adz: NativeAd,
            adView: NativeAdView,
            isLargeAd: Boolean,
            starsLess: Boolean
        ) {

            // The media view is registered only for large ads. The non-null assertion below
            // depends on this same isLargeAd check.
            if (isLargeAd){
                // You need to tell the SDK which view is the media ads
                adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView
            }
            // Register other ad views here.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)

            // A missing headline collapses with GONE, while a missing body or call to action uses
            // INVISIBLE and keeps its space.
            if(adz.headline == null){
                (adView.headlineView as TextView).visibility = View.GONE
            }else{
                (adView.headlineView as TextView).visibility = View.VISIBLE
                (adView.headlineView as TextView).text = adz.headline
            }
            if (isLargeAd){
                // You need to populate the MediaView's ads
                adView.mediaView!!.setMediaContent(adz.mediaContent)
            }
            if(adz.body == null){
                (adView.bodyView)?.visibility = View.INVISIBLE
            }else{
                (adView.bodyView)?.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = adz.body
            }
            if(adz.callToAction== null){
                (adView.callToActionView)?.visibility = View.INVISIBLE
            }else{
                (adView.callToActionView)?.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = adz.callToAction
            }
            // The icon drawable is set before the view is made visible, so an empty icon is never
            // shown.
            if(adz.icon == null){
                (adView.iconView)?.visibility = View.GONE
            }else{
                (adView.iconView as ImageView).setImageDrawable(
                    adz.icon!! .getDrawable()
                )
                (adView.iconView)?.visibility = View.VISIBLE
            }

            // The rating value is still set when starsLess is true. starsLess only hides the view.
            if(adz.starRating == null){
                (adView.starRatingView)?.visibility = View.GONE
            }else{
                (adView.starRatingView as RatingBar).rating = adz.starRating!!.toFloat()
                if (starsLess){
                    adView.starRatingView?.visibility = View.GONE
                }else{
                    adView.starRatingView?.visibility = View.VISIBLE
                }
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(adz);
        }
    }
}
