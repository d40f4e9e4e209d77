/*
 * Holds one language entry with its code and native name. The isChecked flag is mutable, so a list
 * can toggle the selection in place.
 */
package com.bluetooth.connect.scanner.auto.pair.models

data class LanguageModel(
    val name: String,
    val langCode: String,
    val languageNativeName: String, var isChecked: Boolean
)
