package com.bluetooth.connect.scanner.auto.pair.ads

/**
 * A marker interface with no members.
 */
interface SplashAdLoadListener
