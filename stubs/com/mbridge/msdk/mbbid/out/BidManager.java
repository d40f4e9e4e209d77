// Stand-in for the Mintegral (MBridge) SDK: header bidding. No bidder answers here, so a bid reports failure (no fill)
// on the main looper.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;

public class BidManager {
    private BidListennning listener;

    public BidManager(BannerBidRequestParams params) {
    }

    public BidManager(String placementId, String unitId) {
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    /**
     * This always fails here; the real SDK requests a bid and can call onSuccessed.
     */
    public void bid() {
        BidListennning target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onFailed("no fill"));
    }
}
