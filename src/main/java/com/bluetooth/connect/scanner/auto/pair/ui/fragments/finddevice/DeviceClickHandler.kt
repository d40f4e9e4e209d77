/*
 * Turns a click on a found Bluetooth device into navigation to that device's detail screen. It
 * acts only when the click is flagged relevant and the fragment is still on the find-lost-devices
 * destination. It packs the device's name, distance and address into a bundle and hands the
 * navigation step to the interstitial manager.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel

import kotlin.jvm.functions.Function2

class DeviceClickHandler(
    private val fragment: FindLostDevicesFragment,
    private val activity: AppCompatActivity
) : Function2<BluetoothDeviceModel, Boolean, Unit> {
    override fun invoke(model: BluetoothDeviceModel, isRelevant: Boolean) {
        if (isRelevant) {

            val navController = fragment.findNavController()

            // Checking the current destination means a tap that arrives after the screen has
            // already moved away does nothing.
            if (navController.currentDestination?.id == R.id.findLostDevicesFragment) {
                // Distance is stored as a String, so the receiving screen must read it as text.
                val bundle = bundleOf(
                    "deviceName" to model.name,
                    "deviceDistanceInMeter" to model.distanceInMeters.toString(),
                    "bluetoothAddress" to model.address
                )

                InterstitialManager.showInterstitial(activity, NavigateToDeviceDetails(fragment, navController, bundle))
            }
        }
    }
}
