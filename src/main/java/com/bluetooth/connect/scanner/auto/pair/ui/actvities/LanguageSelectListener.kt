/*
 * Receives callbacks from the language picker: mode 0 gets the full language list and refills the
 * adapter, while any other mode gets the single tapped language and records it as the selection.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel

class LanguageSelectListener(
    val activity: SelectLanguageActivity,
    val mode: Int
) : Function1<Any, Unit> {
    override fun invoke(data: Any): Unit {
        when (mode) {
            0 -> {
                val list = data as List<LanguageModel>
                // An empty list would throw here when shouldSelectFirst is true.
                if (activity.shouldSelectFirst) activity.selectedLanguage = list[0]

                activity.languagesAdapter?.apply {
                    languages.clear()
                    languages.addAll(list)
                    notifyDataSetChanged()
                }
            }

            else -> {
                val model = data as LanguageModel
                activity.selectedLanguage = model
            }
        }
    }
}
