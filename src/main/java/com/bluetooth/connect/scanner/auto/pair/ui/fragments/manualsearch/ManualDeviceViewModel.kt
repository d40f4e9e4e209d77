/*
 * Builds a fixed list of seven device categories, each an icon, a display name and a string
 * resource, on a background dispatcher once when the view model is created. It publishes the list
 * through manualDevices so that observers receive it after construction returns.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.models.ManualDeviceModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ManualDeviceViewModel : ViewModel() {

    /**
     * Holds null until the background coroutine posts, so a read of value right after construction
     * can still see null.
     */
    val manualDevices = MutableLiveData<ArrayList<ManualDeviceModel>>()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val deviceList = arrayListOf(
                ManualDeviceModel(R.drawable.ic_device_bluetooth_headset, "Bluetooth Headphones", R.string.headphones_string),
                ManualDeviceModel(R.drawable.ic_device_bluetooth_mobile, "Bluetooth Mobile", R.string.mobile_string),
                ManualDeviceModel(R.drawable.ic_device_bluetooth_speaker, "Bluetooth Speaker", R.string.speaker_string),
                ManualDeviceModel(R.drawable.ic_device_bluetooth_laptop, "Bluetooth Laptop", R.string.laptop_string),
                ManualDeviceModel(R.drawable.ic_deivce_bluetooth_car, "Bluetooth Car", R.string.car_string),
                ManualDeviceModel(R.drawable.ic_device_bluetooth_watch, "Bluetooth Watch", R.string.watch_string),
                ManualDeviceModel(R.drawable.ic_bluetooth_other, "Other", R.string.other_string),
            )
            // Uses postValue because this runs on an IO thread, where setValue is not allowed; the
            // value reaches observers later on the main thread.
            manualDevices.postValue(deviceList)
        }
    }

}
