/*
 * Builds the ordered list of drawable resource IDs for a how-to screen and publishes it through
 * the images LiveData. A caller passes a hint string. fetchHowToUseImages compares that hint with
 * several localized string resources on an IO coroutine. It then posts the matching image
 * sequence, which observers receive on the main thread.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bluetooth.connect.scanner.auto.pair.ApplicationClass
import com.bluetooth.connect.scanner.auto.pair.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HowToUseDataViewModel : ViewModel() {
    /**
     * Holds the latest image list. It stays unset until the first fetch posts, and each fetch
     * replaces it with a new list.
     */
    val images: MutableLiveData<ArrayList<Int>> = MutableLiveData()

    /**
     * The hint is matched by exact equality with the resource text, so a hint with extra spaces or
     * in another locale falls through every branch.
     */
    fun fetchHowToUseImages(hint: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val imagesList = ArrayList<Int>()
            val context = ApplicationClass.INSTANCE

            // When the application instance is null nothing is posted, so observers keep whatever
            // value they had.
            context?.let {
                // There is no else branch, so an unknown hint posts an empty list instead of
                // skipping the update.
                when (hint) {
                    it.getString(R.string.aaaSettingPhoneSecond) -> {
                        imagesList.add(R.drawable.settings_one)
                        imagesList.add(R.drawable.settings_two)
                        imagesList.add(R.drawable.settings_three)
                    }
                    it.getString(R.string.aaaSetNFCHint) -> {
                        imagesList.add(R.drawable.nfc_one)
                        // settings_two is the second image in five of the seven sequences.
                        imagesList.add(R.drawable.settings_two)
                        imagesList.add(R.drawable.nfc_three)
                        imagesList.add(R.drawable.nfc_four)
                        imagesList.add(R.drawable.nfc_five)
                    }
                    it.getString(R.string.aaaPreviousSettingsHint) -> {
                        imagesList.add(R.drawable.previous_settings_one)
                        imagesList.add(R.drawable.settings_two)
                        imagesList.add(R.drawable.settings_three)
                    }
                    it.getString(R.string.aaaDeviceConnectPhoneHint) -> {
                        imagesList.add(R.drawable.connect_one)
                        imagesList.add(R.drawable.settings_two)
                        imagesList.add(R.drawable.settings_three)
                    }
                    it.getString(R.string.aaaConnectNewPhoneHint) -> {
                        imagesList.add(R.drawable.change_one)
                        imagesList.add(R.drawable.settings_two)
                        imagesList.add(R.drawable.change_three)
                    }
                    it.getString(R.string.aaaBNSetting) -> {
                        imagesList.add(R.drawable.mail)
                        imagesList.add(R.drawable.mail_two)
                        imagesList.add(R.drawable.mail_three)
                    }
                    it.getString(R.string.aaaDeviceToPhone) -> {
                        imagesList.add(R.drawable.nearby_list_one)
                        imagesList.add(R.drawable.nearby_list_two)
                    }
                }

                // postValue is needed because this runs off the main thread. Two quick posts may
                // coalesce, so only the last list reaches observers.
                images.postValue(imagesList)
            }
        }
    }

}
