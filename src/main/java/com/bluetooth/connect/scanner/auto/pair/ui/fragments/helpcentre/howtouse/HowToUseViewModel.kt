/*
 * Builds a fixed list of seven localized help strings once, on a background coroutine, and exposes
 * it as LiveData for HowToUseFragment to observe. Because the work starts in init, a recreated
 * fragment that reuses this ViewModel gets the already posted list without rebuilding it.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.helpcentre.howtouse

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bluetooth.connect.scanner.auto.pair.ApplicationClass
import com.bluetooth.connect.scanner.auto.pair.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HowToUseViewModel : ViewModel() {
    val manualDevices = MutableLiveData<List<String>>()

    init {
        viewModelScope.launch(Dispatchers.Default) {
            // Stays empty when no application context is available
            var list: List<String> = mutableListOf()
            ApplicationClass.INSTANCE.apply {
                list = listOf(
                    getString(R.string.how_to_use_toast2),
                    getString(R.string.guide_add_bluetooth_summary),
                    getString(R.string.guide_find_devices_summary),
                    getString(R.string.add_device),
                    getString(R.string.check_for_remaining_battery),
                    getString(R.string.find_immobilizer),
                    getString(R.string.find_camera),
                )
            }
            // postValue is needed because this runs on Dispatchers.Default, and setValue throws
            // when called off the main thread.
            manualDevices.postValue(list)
        }
    }
}
