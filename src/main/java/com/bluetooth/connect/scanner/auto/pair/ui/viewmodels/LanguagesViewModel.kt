/*
 * Publishes a fixed list of nineteen language entries once, as soon as the ViewModel is created.
 * Each entry holds an English name, a language code, a display label and a flag. The list is built
 * on an IO coroutine started in init, so observers get it shortly after construction rather than
 * at once.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LanguagesViewModel : ViewModel() {
    val languages: MutableLiveData<List<LanguageModel>> = MutableLiveData()


    init {
        viewModelScope.launch(Dispatchers.IO) {
            // A nullable array of exact size lets each entry be set by index. Adding a language
            // without raising the size throws ArrayIndexOutOfBoundsException.
            val languageList = arrayOfNulls<LanguageModel>(19)

            // Initialize the array elements
            languageList[0] = LanguageModel("English", "en", "(English)", false)
            languageList[1] = LanguageModel("Arabic", "ar", " (العربية)", false)
            languageList[2] = LanguageModel("Chinese", "zh", " 汉语", false)
            languageList[3] = LanguageModel("Dutch", "nl", " (Nederlands)", false)
            languageList[4] = LanguageModel("French", "fr", " (Français)", false)
            languageList[5] = LanguageModel("German", "de", " (Deutsch)", false)
            languageList[6] = LanguageModel("Hindi", "hi", " (हिन्दी)", false)
            languageList[7] = LanguageModel("Indonesian", "in", "(Bahasa Indonesia)", false)
            languageList[8] = LanguageModel("Italian", "it", " (Italiano)", false)
            // Japanese is the only entry created with the fourth argument true.
            languageList[9] = LanguageModel("Japanese", "ja", " (日本語)", true)
            languageList[10] = LanguageModel("Kazakh", "kk", " (қазақша)", false)
            languageList[11] = LanguageModel("Korean", "ko", " (한국어)", false)
            languageList[12] = LanguageModel("Polish", "pl", " (polski)", false)
            languageList[13] = LanguageModel("Portuguese", "pt", " (Português)", false)
            languageList[14] = LanguageModel("Romanian", "ro", " (română)", false)
            languageList[15] = LanguageModel("Russian", "ru", " (Русский)", false)
            languageList[16] = LanguageModel("Spanish", "es", " (español)", false)
            languageList[17] = LanguageModel("Turkish", "tr", " (Türkçe)", false)
            languageList[18] = LanguageModel("Vietnamese", "vi", " (tiếng việt (\u35c2\u8d8a))", false)
            // filterNotNull turns the array into a non-null List and drops any index left
            // unassigned.
            languages.postValue(languageList.filterNotNull())
        }
    }
}
