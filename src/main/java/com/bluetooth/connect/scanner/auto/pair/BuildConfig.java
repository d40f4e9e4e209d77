package com.bluetooth.connect.scanner.auto.pair;

public final class BuildConfig {
}
