/*
 * Reacts to a two-argument device event from several screens; kind selects how the arguments are
 * cast and which owner type receives the result. Kind 0 stores the chosen device on
 * AddWidgetActivity. Kinds 1 and 2 either open a device details dialog or pair or unpair the
 * device, from ScanAndPairActivity or ManualDevicesScanFragment. Any other kind updates
 * ManualSelectDeviceFragment. Every branch casts the owner and arguments unchecked, so a caller
 * that pairs the wrong kind with its owner or arguments gets a ClassCastException.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.bluetooth.BluetoothDevice
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.logMessage
import com.bluetooth.connect.scanner.auto.pair.extensions.pairDevice
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.showDeviceDetailsDialog
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.extensions.unpairDevice
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch.ManualDevicesScanFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch.ManualSelectDeviceFragment

class DeviceActionCallback(
    val owner: Any,
    val kind: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 expects (BluetoothDeviceModel, Boolean), kinds 1 and 2 (model, 1 = row, 0 = button); the else branch expects
                // (Boolean, String) instead.
                val device = p1 as BluetoothDeviceModel
                val isPremium = p2 as Boolean
                // A false flag leaves selectedDevice as it was.
                if (isPremium) {
                    (owner as AddWidgetActivity).selectedDevice = device.device
                }
            }
            1 -> {
                val device = p1 as BluetoothDeviceModel
                // p2 is compared with the number 1, so only an Int 1 selects the details path; any
                // other value, including a Boolean, takes the pair or unpair path.
                val isPremium = p2 == 1
                val activity = owner as ScanAndPairActivity
                if (isPremium) {
                    // premiumPending alternates between taps. With the flag false, the details
                    // dialog opens at once and the flag is set. The next tap clears the flag and
                    // shows the premium dialog first, opening details only from that dialog's
                    // callback. So taps one, three and five open details directly, while taps two
                    // and four go through the premium dialog.
                    if (activity.premiumPending) {
                        activity.premiumPending = false
                        activity.premiumDialog?.showPremiumDialog(
                                activity,
                                { activity.showDeviceDetailsDialog(device) }
                        )
                    } else {
                        activity.premiumPending = true
                        activity.showDeviceDetailsDialog(device)
                    }
                } else {
                    checkPermissions(activity)
                    val btDevice = device.device
                    // Bonded devices are unpaired and logged; any other bond state, including one
                    // still bonding, starts pairing.
                    if (btDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        btDevice.unpairDevice()
                        logEvent(activity, "${activity.eventPrefix}_unpair_btn")
                    } else {
                        logEvent(activity, "${activity.eventPrefix}_pair_btn")
                        val helper = activity.prefHelper
                        // recordAction runs before the toast and the pairing attempt, so the
                        // action is recorded even if pairing later fails.
                        helper?.recordAction()
                        showToast(activity, activity.getString(R.string.pairing_device))
                        checkPermissions(activity)
                        val deviceType = btDevice.type
                        // Only LE-only devices go through connectBLE; classic, dual-mode and
                        // unknown types all use pairDevice.
                        if (deviceType == BluetoothDevice.DEVICE_TYPE_LE) {
                            logMessage("Device is BLE")
                            activity.connectBLE(btDevice)
                        } else {
                            logMessage("Unknown device type, trying classic pairing")
                            btDevice.pairDevice()
                        }
                    }
                }
            }
            2 -> {
                val device = p1 as BluetoothDeviceModel
                val isPremium = p2 == 1
                val fragment = owner as ManualDevicesScanFragment

                // Unlike kind 1, no premiumPending toggle applies here, so the details dialog
                // opens on every such tap.
                if (isPremium) {
                    // mActivity is nullable, so every step here silently does nothing once the
                    // fragment is detached.
                    fragment.mActivity?.showDeviceDetailsDialog(device)
                } else {
                    fragment.mActivity?.let { checkPermissions(it) }

                    val btDevice: BluetoothDevice = device.device
                    if (btDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        btDevice.unpairDevice()
                        fragment.mActivity?.let { logEvent(it, "manual_unpair_btn") }
                    } else {
                        fragment.mActivity?.let { logEvent(it, "manual_pair_btn") }
                        val helper = fragment.prefHelper
                        helper?.recordAction()
                        fragment.mActivity?.let { showToast(it, fragment.getString(R.string.pairing_device)) }
                        fragment.mActivity?.let { checkPermissions(it) }
                        val deviceType = btDevice.type
                        if (deviceType == BluetoothDevice.DEVICE_TYPE_LE) {
                            logMessage("Device is BLE")
                            // BLE connection here goes through the fragment's connectBLE rather
                            // than an activity's.
                            fragment.connectBLE(btDevice)
                        } else {
                            logMessage("Unknown device type, trying classic pairing")
                            btDevice.pairDevice()
                        }
                    }
                }
            }
            else -> {
                val isPremium = p1 as Boolean
                val selectedName = p2 as String
                val fragment = owner as ManualSelectDeviceFragment

                if (isPremium) {
                    // A false flag leaves findDevicesBtn's clickability unchanged, but the
                    // selected name is stored either way.
                    fragment.findDevicesBtn.isClickable = true
                }
                fragment.selectedDeviceName = selectedName
            }
        }
    }
}
