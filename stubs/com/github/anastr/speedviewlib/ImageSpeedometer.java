// Working replacement for speedviewlib's ImageSpeedometer (com.github.anastr:speedviewlib), which the registry does
// not serve: the gauge that layouts hold; its base Gauge holds and draws the speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws no image, unlike speedviewlib's.
 */
public class ImageSpeedometer extends Gauge {
    public ImageSpeedometer(Context context) {
        super(context);
    }

    public ImageSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
