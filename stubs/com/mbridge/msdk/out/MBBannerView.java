// Stand-in for the Mintegral (MBridge) SDK, which the registry does not serve: the banner view. It has no ad to show,
// so a load reports no fill on the main looper.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public MBBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is kept here; the SDK sets up the banner's size and unit from these.
     */
    public void init(BannerSize size, String placementId, String unitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        BannerAdListener target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onLoadFailed(null, "no fill"));
    }
}
