/*
 * Gives one process-wide access point to the private "blt_pair_app_prefs" SharedPreferences file,
 * with typed accessors for purchase state, ad switches, language, theme, payment strings and
 * per-widget names. Each accessor reads or writes the file directly. Values are therefore shared
 * with other code that opens the same file, such as the widget provider reading names by widget
 * ID.
 */
package com.bluetooth.connect.scanner.auto.pair.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class PrefHelper private constructor(context: Context) {
    /**
     * Public so that callers can read and write keys that have no dedicated accessor.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("blt_pair_app_prefs", Context.MODE_PRIVATE)

    companion object {
        @Volatile
        private var instance: PrefHelper? = null

        // Double-checked locking: the volatile read skips the lock once the instance is set. The
        // second null check inside synchronized stops two threads from each creating one. Only the
        // first caller's context opens the file.
        fun getInstance(context: Context): PrefHelper {
            return instance ?: synchronized(this) {
                instance ?: PrefHelper(context).also { instance = it }
            }
        }
    }

    fun isAppPurchased(): Boolean = prefs.getBoolean("getAppPurchased", false)
    /**
     * The androidx edit extension applies asynchronously by default. Later reads see the value at
     * once, while the disk write may lag.
     */
    fun setAppPurchased(value: Boolean) = prefs.edit { putBoolean("getAppPurchased", value) }

    var skipSplash: Boolean
        get() = prefs.getBoolean("isSkipSplash", false)
        set(value) = prefs.edit { putBoolean("isSkipSplash", value) }

    fun isPremiumBtnShow(): Boolean = prefs.getBoolean("setIsPremiumBtnShow", false)
    fun isNativeRestAllAdShow(): Boolean = prefs.getBoolean("IsNativeRestAllAdShow", false)
    fun isNativeAdEnabled(): Boolean = prefs.getBoolean("getIsNativeAdShowAA", false)
    /**
     * Defaults to true, so a fresh install reads as first launch until false is stored.
     */
    fun getIsFirstTimeAppInstall(): Boolean = prefs.getBoolean("getIsFirstTimeAppInstall", true)
    fun setIsFirstTimeAppInstall(value: Boolean) = prefs.edit { putBoolean("getIsFirstTimeAppInstall", value) }
    fun setAppTermAgreed(value: Boolean) = prefs.edit { putBoolean("setAppTermAgreed", value) }
    fun getUserActionCounter(): Int = prefs.getInt("setUserActionCounterAA", 0)
    fun isBackPressCountEnabled(): Boolean = prefs.getBoolean("setIsBackPressCountAA", false)
    fun isNativeAdHidden(): Boolean = prefs.getBoolean("setIsNativeDisappearAA", false)
    fun isAdsEnabled(): Boolean = prefs.getBoolean("getIsShowAdAA", true)
    fun getLanguage(): String = prefs.getString("setAppLanguageCode", "en") ?: "en"
    fun getAppliedTheme(): String = prefs.getString("setAppliedThemeHint", "theme1") ?: "theme1"
    /**
     * The key is the decimal widget ID itself, so widget 12 is stored under "12". An unknown ID
     * returns "".
     */
    fun getWidgetName(appWidgetId: Int): String = prefs.getString("$appWidgetId", "") ?: ""
    fun setUserActionCounter(value: Int) = prefs.edit().putInt("setUserActionCounterAA", value).apply()
    fun setYearlyPayment(value: String) = prefs.edit().putString("setYearlyPayment", value).apply()
    fun setWeeklyPayment(value: String) = prefs.edit().putString("setWeeklyPayment", value).apply()
    fun setMonthlyPayment(value: String) = prefs.edit().putString("setMonthlyPayment", value).apply()
    fun setLifetimePayment(value: String) = prefs.edit().putString("setLifetimePayment", value).apply()
    /**
     * These getters return "" when the value is unset.
     */
    val yearlyPayment: String? get() = prefs.getString("setYearlyPayment", "")
    val weeklyPayment: String? get() = prefs.getString("setWeeklyPayment", "")
    val monthlyPayment: String? get() = prefs.getString("setMonthlyPayment", "")
    val lifetimePayment: String? get() = prefs.getString("setLifetimePayment", "")

}
