// Stand-in for Google Mobile Ads (play-services-ads), which the registry does not serve and which is not rebuilt:
// initialisation completes at once, reported on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) postMain(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Runs a callback on the main looper, as the SDK delivers its callbacks. */
    static void postMain(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
