/*
 * Loads a single banner through a bidding request and hides the banner when it should not appear.
 * loadBanner hides the view and stops for purchased users or when isShowMintegralAds is false,
 * which is its default. Otherwise it sets the banner's size and ids, attaches a listener that
 * hides the view if loading fails, and starts a bid. On success, the bid's token is passed to the
 * banner to load. The bid result arrives asynchronously, so the banner has content only after
 * onSuccessed runs.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

object MintegralBannerController {

    fun loadBanner(
        activity: AppCompatActivity,
        bannerView: MBBannerView,
        placementId: String,
        unitId: String
    ) {
        val prefHelper = PrefHelper.getInstance(activity)

        if (prefHelper.isAppPurchased()) {
            bannerView.setVisibility(View.GONE)
            return
        }

        val isShowMintegralAds = prefHelper.prefs.getBoolean("isShowMintegralAds", false)

        if (!isShowMintegralAds) {
            bannerView.setVisibility(View.GONE)
            return
        }

        // Banner initialization
        bannerView.init(
            BannerSize(3, 320, 70),
            placementId,
            unitId
        )

        bannerView.setBannerAdListener(object : BannerAdListener {

            override fun onLoadSuccessed(ids: MBridgeIds?) {
                Log.i("BannerAdLogs", "on load success")
            }

            override fun onLoadFailed(ids: MBridgeIds?, errorMessage: String?) {
                Log.e("BannerAdLogs", "on load failed: $errorMessage")
                // GONE removes the empty banner from the layout, so it takes no space.
                bannerView.setVisibility(View.GONE)
            }

            override fun onLogImpression(ids: MBridgeIds?) {
                Log.i("BannerAdLogs", "onLogImpression")
            }

            override fun onClick(ids: MBridgeIds?) {
                Log.i("BannerAdLogs", "onAdClick")
            }

            override fun onLeaveApp(ids: MBridgeIds?) {
                Log.i("BannerAdLogs", "leave app")
            }

            override fun onCloseBanner(ids: MBridgeIds?) {}

            override fun showFullScreen(ids: MBridgeIds?) {
                Log.d("BannerAdLogs", "showFullScreen")
            }

            override fun closeFullScreen(ids: MBridgeIds?) {
                Log.d("BannerAdLogs", "closeFullScreen")
            }
        })

        // Load the banner
        val bidParams = BannerBidRequestParams(
            placementId, unitId, 320, 70
        )

        // BidManager is local to this call, and nothing outside it keeps a reference.
        val bidManager = BidManager(bidParams)
        bidManager.setBidListener(object : BidListennning {
            override fun onSuccessed(bidResponsed: BidResponsed?) {
                // The token is null when the response is null, and it is passed on unchanged.
                val token = bidResponsed?.getBidToken()
                Log.d("BannerAdLogs", "Bid successful. Token: $token")
                bannerView.loadFromBid(token)
            }

            // A failed bid is only logged; the banner stays visible, and nothing here loads it.
            override fun onFailed(err: String?) {
                Log.e("BannerAdLogs", "Bidding failed: $err")
            }
        })

        bidManager.bid()
    }

}
