/*
 * Holds one manually chosen device type: an icon resource, a name, a translated-name string
 * resource and a mutable selection flag.
 */
package com.bluetooth.connect.scanner.auto.pair.models

data class ManualDeviceModel(
    val bltTypeIcon: Int,
    val bltDeviceName: String,
    val bltDeviceNameTranslated: Int,
    var isSelected: Boolean = false,
)
