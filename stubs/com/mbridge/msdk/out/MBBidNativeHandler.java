// Stand-in for the Mintegral (MBridge) SDK: the native ad loader. It has no ad to show, so a load reports no fill on
// the main looper.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBBidNativeHandler {
    private NativeListener.NativeAdListener listener;

    /**
     * The properties and context are ignored here; the SDK loads ads for the unit they name.
     */
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void bidLoad(String bidToken) {
        NativeListener.NativeAdListener target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onAdLoadError("no fill"));
    }

    /** No campaign is ever shown, so there are no clicks to track. */
    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
    }
}
