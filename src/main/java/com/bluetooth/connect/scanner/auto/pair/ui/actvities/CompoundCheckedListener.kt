/*
 * Reacts to a checkbox or switch changing state and applies it to one of three screens chosen by
 * mode. The equalizer screen stores and applies the on/off state. Both settings screens allow the
 * skip-splash option only after a purchase; otherwise they undo the change and offer the premium
 * dialog. The screen object is passed in untyped and cast on each event, so target must match the
 * mode.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.view.View
import android.widget.CompoundButton
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest.SettingsFragment

/**
 * Mode 0 expects a MusicEqualizerActivity, 1 a SettingsActivity, and any other value a
 * SettingsFragment; a mismatched target fails with ClassCastException when the first event
 * arrives.
 */
class CompoundCheckedListener(val target: Any, val mode: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        when (mode) {
            0 -> {
                val activity = target as MusicEqualizerActivity
                if (isChecked) {
                    // initialFlag lets the premium dialog appear only on the first switch-on;
                    // clearing it before showing the dialog means later toggles skip it.
                    if (activity.initialFlag) {
                        activity.initialFlag = false
                        activity.premiumDialog?.showPremiumDialog(
                            activity,
                            { }
                        )
                    }
                    activity.prefHelper?.let {
                        it.prefs.edit().putBoolean(
                            "getIsEqualizerOn",
                            true
                        ).apply()
                    }
                    activity.equalizerAlphaView.visibility = View.GONE
                } else {
                    activity.prefHelper?.let {
                        it.prefs.edit().putBoolean(
                            "getIsEqualizerOn",
                            false
                        ).apply()
                    }
                    activity.equalizerAlphaView.visibility = View.VISIBLE
                }
                // Runs for both states, so the audio effects and band controls always follow
                // isChecked; a null effect is skipped.
                activity.bassBoost?.setEnabled(isChecked)
                activity.equalizer?.setEnabled(isChecked)
                activity.setBandsEnabled(isChecked)
            }

            1 -> {
                val activity = target as SettingsActivity
                if (isChecked) {
                    if (activity.prefHelper?.isAppPurchased() == true) {
                        activity.prefHelper?.skipSplash = true
                    } else {
                        // Without a purchase the option is not saved, and the switch is set back
                        // to off before the dialog opens.
                        activity.skipSplashSwitch.isChecked = false
                        activity.premiumDialog?.showPremiumDialog(
                            activity,
                            { }
                        )
                    }
                } else {
                    activity.prefHelper?.skipSplash = false
                }
            }

            else -> {
                val fragment = target as SettingsFragment
                if (isChecked) {
                    if (fragment.prefHelper?.isAppPurchased() == true) {
                        fragment.prefHelper?.skipSplash = true
                    } else {
                        // As in mode 1, resetting the switch re-enters this listener with false;
                        // the dialog needs mActivity and is skipped while it is null.
                        fragment.skipSplashSwitch.isChecked = false
                        fragment.mActivity?.let {
                            fragment.premiumDialog?.showPremiumDialog(
                                it,
                                { }
                            )
                        }
                    }
                } else {
                    fragment.prefHelper?.skipSplash = false
                }
            }
        }
    }
}
