package com.bluetooth.connect.scanner.auto.pair.utils

//APPLICATION UI VARIANTS

var oldUiVariant = "old"
/**
 * Variant names are plain strings and are compared by value wherever they are read.
 */
var newUiVariant = "newUi"
