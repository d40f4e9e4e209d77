/*
 * Callback reporting a boolean result for an interstitial load or display attempt.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

fun interface InterstitialControllerListener {
    fun onAdResult(isAdShown: Boolean)
}
