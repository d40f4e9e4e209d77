/*
 * String constants for the splash flow's events, named for the get-started button, its popup, a
 * rewarded grant and the interstitial's timing and result. Each value is its constant's name in
 * lower case.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

/**
 * Analytics event names of the splash flow.
 */
object ConstantsObj {
    const val SPLASH_GETSTARTED_BTN = "splash_getstarted_btn"
    const val SPLASH_GETSTARTED_BTN_POPUP_SHOW = "splash_getstarted_btn_popup_show"
    const val SPLASH_GETSTARTED_BTN_POPUP_CLICK = "splash_getstarted_btn_popup_click"
    const val SPLASH_GETSTARTED_REWARDED_GRANTED = "splash_getstarted_rewarded_granted"
    const val SPLASH_INTERSTITIAL_SHOW_TIME_OUT = "splash_interstitial_show_time_out"
    const val SPLASH_INTERSTITIAL_SHOW_DELAY_GONE = "splash_interstitial_show_delay_gone"
    const val SPLASH_INTERSTITIAL_SHOW_HIT = "splash_interstitial_show_hit"
    const val SPLASH_INTERSTITIAL_FOUND_BEFORE = "splash_interstitial_found_before"
    /**
     * Unlike the rest, these two values end in an underscore.
     */
    const val SPLASH_INTERSTITIAL = "splash_interstitial_"
    const val SPLASH_AD_FLOW_ = "splash_ad_flow_"
    const val SPLASH_AD_FLOW_NOT_SHOWN = "splash_ad_flow_not_shown"
}
