// Stand-in for Google Mobile Ads: the view that shows a native ad's media; the test ad's media is a plain grey fill.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent content) {
        // Only paints grey; plays no media.
        setBackgroundColor(content == null ? Color.TRANSPARENT : Color.LTGRAY);
    }
}
