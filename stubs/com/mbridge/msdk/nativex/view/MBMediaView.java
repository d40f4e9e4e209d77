// Stand-in for the Mintegral (MBridge) SDK: the view that shows a native campaign's media (none is ever loaded).
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.Campaign;

public class MBMediaView extends FrameLayout {
    public MBMediaView(Context context) {
        super(context);
    }

    public MBMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This shows nothing here, unlike the SDK, which shows the campaign's media.
     */
    public void setNativeAd(Campaign campaign) {
    }
}
