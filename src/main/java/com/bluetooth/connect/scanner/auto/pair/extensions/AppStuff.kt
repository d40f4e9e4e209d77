@file:JvmName("EventLogger")

package com.bluetooth.connect.scanner.auto.pair.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Locale

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * The app carries no analytics SDK, so events are written to the log.
 */
fun logEvent(context: Context, event: String) {
    Log.d("AppEvent", "${context.javaClass.simpleName}: $event")
}

fun logMessage(message: String) {
    Log.d("TAG", message)
}

/**
 * Counts one user action. InterstitialManager.showInterstitial compares this counter with
 * "setUserFirebaseActionCounterAA"; callers reset it after an ad result.
 */
fun PrefHelper.recordAction() {
    // Each call adds exactly one to the stored count.
    setUserActionCounter(getUserActionCounter() + 1)
}

fun PrefHelper.saveGridMode() {
    // Flips the stored value. An absent value counts as false, so the first call stores true.
    prefs.edit { putBoolean("isGridMode", !prefs.getBoolean("isGridMode", false)) }
}

/**
 * Applies the language to the app's and the activity's resources; call it before setContentView.
 */
fun setAppLanguage(activity: Activity, languageCode: String) {
    // The code is used as the language as given, not parsed into language and region.
    val locale = Locale(languageCode)
    // setDefault changes formatting for the whole process, not only this activity.
    Locale.setDefault(locale)
    // Both the application's and the activity's resources are updated, since strings may be loaded
    // through either context.
    for (resources in listOf(activity.applicationContext.resources, activity.resources)) {
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}

/**
 * The Java screens' theme choice ("theme1".."theme4"); call it before setContentView.
 */
fun applyTheme(activity: Activity, themeKey: String) {
    activity.setTheme(
        when (themeKey) {
            "theme2" -> R.style.AppTheme_Theme2
            "theme3" -> R.style.AppTheme_Theme3
            "theme4" -> R.style.AppTheme_Theme4
            else -> R.style.AppTheme_Theme1
        }
    )
}

/**
 * Play in-app review; without the Play Store the request fails and nothing is shown.
 */
fun requestReview(activity: AppCompatActivity) {
    val reviewManager = ReviewManagerFactory.create(activity)
    // The result of launchReviewFlow is not checked; Play may decline to show the dialog.
    reviewManager.requestReviewFlow().addOnCompleteListener { task ->
        if (task.isSuccessful) reviewManager.launchReviewFlow(activity, task.result)
    }
}

private fun Activity.openLink(link: String) {
    // Without an app that handles the link, startActivity throws ActivityNotFoundException.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

fun Activity.openPrivacyPolicy() = openLink("https://policy.example/privacy-policy.html")

/**
 * Built from packageName at runtime, so the link follows the installed package id.
 */
fun Activity.rateApp() = openLink("https://play.google.com/store/apps/details?id=$packageName")

fun Activity.openMoreApps() = openLink("https://play.google.com/store/apps/developer?id=Developer")

fun Activity.shareApp() {
    val intent = Intent(Intent.ACTION_SEND)
    intent.setType("text/plain")
    intent.putExtra(
        Intent.EXTRA_TEXT,
        "\nBluetooth Pair\n\nhttps://play.google.com/store/apps/details?id=$packageName\n\n"
    )
    // The chooser is shown every time, even when a default app for text is set.
    startActivity(Intent.createChooser(intent, "Share with"))
}
