/*
 * Shows one Mintegral native ad inside a container the caller supplies, or hides the container
 * when the ad cannot be shown. showNativeAd first checks the purchase flag and the
 * isShowMintegralAds preference. It then builds a bid native handler with its listener, and only
 * after that requests a bid. A successful bid passes its token to the handler's bidLoad, and the
 * handler's onAdLoaded callback inflates the first campaign and binds it into the container. A
 * failure at either stage, bid or load, sets the container to GONE.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.bumptech.glide.Glide
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.widget.MBAdChoice

object MintegralNativeController {

    fun showNativeAd(
        activity: AppCompatActivity,
        container: FrameLayout,
        placementId: String,
        unitId: String
    ) {
        val prefHelper = PrefHelper.getInstance(activity)

        // Purchased users never see the ad; the container is hidden rather than left empty, so it
        // takes no layout space.
        if (prefHelper.isAppPurchased()) {
            container.visibility = View.GONE
            return
        }

        // The preference defaults to false, so ads stay off until something stores true under this
        // key.
        val isAdEnabled = prefHelper.prefs.getBoolean(
            "isShowMintegralAds", false
        )

        if (!isAdEnabled) {
            container.visibility = View.GONE
            return
        }

        // Prepare native ad load properties
        val properties = MBBidNativeHandler.getNativeProperties(placementId, unitId)

        // Initialize ad handler
        // The handler is built before bidding starts, so the bid success callback can hand the
        // token to it.
        val mbBidNativeHandler = MBBidNativeHandler(properties, activity)

        // Listener for ad result
        mbBidNativeHandler.setAdListener(object : NativeListener.NativeAdListener {
            override fun onAdLoaded(list: List<Campaign>, adSize: Int) {
                Log.e("NativeAdLogs", "onAdLoad")
                // An empty campaign list leaves the container as it was, neither shown nor hidden.
                if (list.isEmpty()) return

                val firstCampaign = list[0]

                val inflater = LayoutInflater.from(activity)
                // Inflated with attachToRoot false, so the view is added below only after any
                // earlier ad is removed.
                val adView = inflater.inflate(R.layout.layout_mintegral_native_lar, container, false)

                // Bind views
                val imageView: ImageView = adView.findViewById(R.id.iv_icon)
                val mvMediaView: MBMediaView = adView.findViewById(R.id.mv_media_view)
                val adChoice: MBAdChoice = adView.findViewById(R.id.ad_choice)
                val tvAdTitle: TextView = adView.findViewById(R.id.tv_ad_title)

                // Set content
                tvAdTitle.text = firstCampaign.appName
                // Sizes the ad-choice badge to the width and height the campaign reports.
                val layoutParams = RelativeLayout.LayoutParams(
                    firstCampaign.adchoiceSizeWidth,
                    firstCampaign.adchoiceSizeHeight
                )
                adChoice.layoutParams = layoutParams
                adChoice.setCampaign(firstCampaign)
                mvMediaView.setNativeAd(firstCampaign)

                // The icon is loaded through Glide only when a URL exists; otherwise the icon view
                // keeps its layout default.
                if (!firstCampaign.iconUrl.isNullOrEmpty()) {
                    Glide.with(activity).load(firstCampaign.iconUrl).into(imageView)
                }

                // Register for interaction
                val clickableViews = mutableListOf<View?>(tvAdTitle)
                // The clickable list holds only the title view.
                mbBidNativeHandler.registerView(adView, clickableViews, firstCampaign)

                // Replaces any earlier content, so repeated calls do not stack ad views.
                container.removeAllViews()
                container.addView(adView)
                container.visibility = View.VISIBLE
                Log.d("NativeAdLogs", "Ad successfully rendered")
            }

            override fun onAdLoadError(msg: String) {
                container.visibility = View.GONE
                Log.e("NativeAdLogs", "onAdLoadError -> $msg")
            }

            override fun onAdClick(campaign: Campaign) {}

            override fun onAdFramesLoaded(iterable: MutableList<Frame>?) {}

            override fun onLoggingImpression(i: Int) {
                Log.e("NativeAdLogs", "onLoggingImpression -> $i")
            }
        })

        val bidManager = BidManager(placementId, unitId)

        bidManager.setBidListener(object : BidListennning {
            override fun onFailed(msg: String) {
                Log.e("NativeAdLogs", "onFailed Bidding -> $msg")
                container.visibility = View.GONE
            }

            override fun onSuccessed(bidResponsed: BidResponsed) {
                val token = bidResponsed.getBidToken()
                Log.d("NativeAdLogs", "Bid successful. Token: $token")
                mbBidNativeHandler.bidLoad(token)
            }
        })

        // Starts the chain; everything after this point happens in the bid and load callbacks.
        bidManager.bid()
    }
}
