/*
 * Ad listener that only logs a debug message when an ad fails to load.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdLoaderListener : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.d("TAG", "onAdFailedToLoad: ")
    }
}
