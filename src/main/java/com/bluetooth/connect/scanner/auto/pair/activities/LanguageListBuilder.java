/*
 * Appends one LanguageModel per call to the caller's list; the model's constructor takes
 * nativeName before isChecked, unlike addLanguage's parameter order.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel;

import java.util.ArrayList;

/**
 * Builds the rows of the Java language screen.
 */
public final class LanguageListBuilder {
    private LanguageListBuilder() {
    }

    public static void addLanguage(String name, String code, boolean isChecked, String nativeName, ArrayList<LanguageModel> list) {
        list.add(new LanguageModel(name, code, nativeName, isChecked));
    }
}
