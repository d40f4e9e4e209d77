/*
 * Dialog button handler that sends the user to the system location settings from one of four
 * scanning screens, chosen by mode: 0 ScanAndPairActivity, 1 FindLostDevicesFragment, 2
 * FindSingleDeviceFragment, any other ManualDevicesScanFragment. Each branch casts target, raises
 * that screen's pending-check flag, launches the settings intent, and shows a toast if the launch
 * fails.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice.FindLostDevicesFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice.FindSingleDeviceFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch.ManualDevicesScanFragment

class LocationSettingsClickListener(
    val target: Any,
    val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // A target of another type throws ClassCastException before the flag is set.
                val activity = target as ScanAndPairActivity
                // The flag is raised before the launch, so it stays true even when the settings
                // screen cannot be opened.
                activity.locationCheckPending = true
                try {
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    val message = activity.getString(R.string.location_settings_unavailable)
                    showToast(activity, message)
                }
            }

            1 -> {
                val fragment = target as FindLostDevicesFragment
                fragment.locationCheckPending = true
                try {
                    // Fragment.startActivity also throws IllegalStateException when the fragment
                    // is not attached, which lands in the same catch.
                    fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    // Fragments need a host context for the toast; when mActivity is null the
                    // failure passes silently.
                    fragment.mActivity?.let { ctx ->
                        showToast(ctx, fragment.getString(R.string.location_settings_unavailable))
                    }
                }
            }

            2 -> {
                val fragment = target as FindSingleDeviceFragment
                fragment.locationCheckPending = true
                try {
                    fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    fragment.mActivity?.let { ctx ->
                        showToast(ctx, fragment.getString(R.string.location_settings_unavailable))
                    }
                }
            }

            else -> {
                val fragment = target as ManualDevicesScanFragment
                // This screen tracks the same state under a different flag name.
                fragment.isLocationSettingsOpened = true
                try {
                    fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    fragment.mActivity?.let { ctx ->
                        showToast(ctx, fragment.getString(R.string.location_settings_unavailable))
                    }
                }
            }
        }
    }
}
