package com.bluetooth.connect.scanner.auto.pair

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.app
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.idle
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The start command: starts the app from its launcher activity as a first-run user and walks, by taps, through the
 * splash, the language choice and the welcome guide to the main screen, printing what each screen shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    /** As a first run: no state left in the app's singletons by tests run before in this JVM. */
    @Before
    fun setUp() = MainScreens.reset()

    @Test
    fun startAsFirstRunUser() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one launcher activity matches the package.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        var screen = open(launcher.setClassName(info.packageName, info.name))
        val start = screen.findViewById<View>(R.id.letsStart)
        waitFor("the start button") { start.isShown }
        show("Splash (launcher activity ${info.name})", screen.window.decorView)
        start.performClick()
        idle()
        // The agree dialog is optional; when it is absent or closed, the walk goes straight on.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { agree ->
            show("Splash dialog", agree.window!!.decorView)
            agree.findViewById<View>(R.id.btn_agree).performClick()
        }

        screen = next(screen)
        show("Language choice", screen.window.decorView)
        screen.findViewById<View>(R.id.ib_done).performClick()

        screen = next(screen)
        val nextButton = screen.findViewById<TextView>(R.id.nextbtn_onboarding)
        // Four next taps, one per guide page. The last tap leaves the guide or opens the premium
        // dialog.
        for (page in 1..4) {
            show("Welcome guide, page $page", screen.window.decorView)
            nextButton.performClick()
            idle()
        }
        val premium = ShadowDialog.getLatestDialog()
        if (premium != null && premium.isShowing) {
            // Lets the dialog settle for a second of looper time before its texts are printed.
            idle(1000)
            show("Premium dialog", premium.window!!.decorView)
            premium.findViewById<View>(R.id.setting_cross).performClick()
            idle()
        }

        screen = next(screen)
        show("Main screen ${screen.javaClass.simpleName}", screen.window.decorView)
        assertEquals("MainActivityNewTabs", screen.javaClass.simpleName)
    }

    /** Builds and resumes the activity an intent names, as the system does for a started activity. */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) = MainScreens.open(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    /**
     * Waits for the screen to start its next one, and opens that. A permission request on the way is answered as the
     * user does in the system's dialog: allow.
     */
    private fun next(from: Activity): Activity {
        while (true) {
            waitFor("the screen after ${from.javaClass.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
            val intent = shadowOf(from).nextStartedActivity
            // An intent with a component is the next screen. One without it is read as a
            // permission request.
            if (intent.component != null) return open(intent)
            // An intent with neither a component nor permission names is skipped, and the loop
            // waits again.
            val asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: continue
            println("== System permission dialog: allow ${asked.joinToString()}")
            // Granting the names in the app makes later permission checks pass; the loop then
            // waits for the real next screen.
            shadowOf(app).grantPermissions(*asked)
        }
    }

    private fun show(title: String, root: View) {
        println("== $title")
        texts(root).forEach { println("   $it") }
    }

    /** The texts a user sees: shown views that lie on the screen (not on a pager's other pages). */
    private fun texts(view: View): List<String> = when {
        // getGlobalVisibleRect is false for views wholly off screen, such as a pager's other
        // pages.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        // Blank texts are dropped.
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
