package com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice

import android.os.Bundle
import androidx.navigation.NavController
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener

/**
 * Runs after the interstitial step of a find-device row tap: opens FindSingleDeviceFragment with
 * the row's bundle, shown ad or not. A shown ad resets the user action counter.
 */
class NavigateToDeviceDetails(
    private val fragment: FindLostDevicesFragment,
    private val navController: NavController,
    private val bundle: Bundle
) : InterstitialControllerListener {
    override fun onAdResult(isAdShown: Boolean) {
        if (isAdShown) {
            // With prefHelper null the reset is skipped. The counter only restarts after an ad was
            // actually shown.
            fragment.prefHelper?.setUserActionCounter(0)
        }
        // Navigation happens either way, so a skipped or failed ad never blocks the device screen.
        navController.navigate(R.id.action_findLostDevicesFragment_to_findSingleDeviceFragment, bundle)
    }
}
