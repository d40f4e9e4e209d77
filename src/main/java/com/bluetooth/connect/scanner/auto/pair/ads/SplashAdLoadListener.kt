package com.bluetooth.connect.scanner.auto.pair.ads

/**
 * Told when the splash interstitial load has ended, loaded or not.
 */
interface SplashAdLoadListener {
    fun onSplashAdLoaded()
}
