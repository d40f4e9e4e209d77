/*
 * Drives the paywall dialog under Robolectric against TestBillingStore, whose products and
 * purchases each test seeds before it builds the dialog. setUp resets the singletons and the
 * store, turns on the premium-button preference and builds a themed AppCompatActivity.
 * premiumDialog then runs the main looper so billing's connection and queries finish before any
 * assertion. The tests cover the shown prices and the delayed close control, a purchase that
 * leaves the app unpaid, the error path when no product exists, and how owned or foreign purchases
 * set PrefHelper's purchased flag. tearDown clears the store so seeded data does not reach the
 * next test.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.TestBillingStore
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.MainScreens
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The paywall: plans with the store's prices, the close control, a purchase, and the purchase state billing reports. */
@RunWith(RobolectricTestRunner::class)
class PremiumDialogTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var prefHelper: PrefHelper

    @Before
    fun setUp() {
        // Resetting first makes the getInstance call below build a new PrefHelper for this test's
        // application instead of reusing one from an earlier test.
        MainScreens.reset()
        TestBillingStore.clear()
        prefHelper = PrefHelper.getInstance(RuntimeEnvironment.getApplication())
        // commit writes synchronously, so the flag is stored before the activity and the dialog
        // read it.
        prefHelper.prefs.edit().putBoolean("setIsPremiumBtnShow", true).commit()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the unstarted activity so that it applies when setup() creates the
        // activity and inflates its views.
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
    }

    @After
    fun tearDown() = TestBillingStore.clear()

    /**
     * Runs only the main-looper tasks that are due now and leaves the clock where it is.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What BaseActivity does: the dialog's billing connects and runs its queries. */
    private fun premiumDialog() = PremiumDialog(activity).also { idle() }

    @Test
    fun theDialogShowsThePlansWithStorePricesAndStartsAPurchaseThatStaysUnpaid() {
        TestBillingStore.addSubscription("133", "Free", "$1.99")
        TestBillingStore.addSubscription("blt_monthly_subs", "$4.99")
        TestBillingStore.addSubscription("blt_subs_detail", "$19.99")
        // The lifetime plan is seeded as an in-app product, not a subscription, so it goes through
        // the other product query.
        TestBillingStore.addInAppProduct("blt_lifetime_purchase", "$49.99")
        val dialog = premiumDialog()
        var closed: Boolean? = null
        // closed stays null until the dialog calls back, so the later assertion shows the close
        // control reported true.
        dialog.showPremiumDialog(activity) { closed = it }

        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        // The first card is the weekly plan (its trial's paid phase), the second the yearly one.
        assertEquals("$1.99", shown.findViewById<TextView>(R.id.textMine).text.toString())
        assertEquals("$19.99", shown.findViewById<TextView>(R.id.txt_btn_price).text.toString())
        val close = shown.findViewById<View>(R.id.setting_cross)
        // The close control starts hidden and becomes visible only after 500 ms of looper time
        // have passed.
        assertEquals(View.INVISIBLE, close.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, close.visibility)

        shown.findViewById<View>(R.id.constraint_layout_btn).performClick()
        // Tapping the yearly card changes selectedPlan, and the buy tap below purchases whatever
        // plan is selected.
        assertEquals(PurchaseType.YEARLY, dialog.selectedPlan)
        shown.findViewById<View>(R.id.constraintLayout).performClick()
        idle()
        // The store sheet opened (no "Something went wrong") and the stand-in left it unpaid.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(shown.isShowing)
        assertFalse(prefHelper.isAppPurchased())

        close.performClick()
        assertEquals(true, closed)
        assertFalse(shown.isShowing)
    }

    @Test
    fun withoutTheStoreProductTheBuyButtonReportsAnErrorAndCloses() {
        // Nothing is seeded, so the buy tap finds no product and the dialog shows the error toast
        // and dismisses itself.
        premiumDialog().showPremiumDialog(activity) {}
        val shown = ShadowDialog.getLatestDialog()
        shown.findViewById<View>(R.id.constraintLayout).performClick()
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        assertFalse(shown.isShowing)
    }

    @Test
    fun anOwnedProductTurnsTheAppPurchasedAndTheDialogIsSkipped() {
        // The three cases are an acknowledged subscription, an unacknowledged subscription and an
        // acknowledged in-app product, and each one must mark the app as purchased.
        for ((product, type, acknowledged) in listOf(
            Triple("blt_subs_detail", "subs", true),
            Triple("133", "subs", false),
            Triple("blt_lifetime_purchase", "inapp", true),
        )) {
            // Clearing the store and the flag on each pass keeps an earlier case's purchase from
            // satisfying the next case.
            TestBillingStore.clear()
            prefHelper.setAppPurchased(false)
            TestBillingStore.addPurchase(product, type, acknowledged)
            val dialog = premiumDialog()
            idle()
            assertTrue("$product owned", prefHelper.isAppPurchased())

            var result: Boolean? = null
            // Recording the latest dialog before the call lets the assertion below prove that no
            // new dialog appeared.
            val before = ShadowDialog.getLatestDialog()
            dialog.showPremiumDialog(activity) { result = it }
            // For an owner the callback runs at once with true, without showing the paywall.
            assertEquals(true, result)
            assertEquals("no paywall for $product", before, ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun aPurchaseNoLongerOwnedTurnsTheAppUnpurchased() {
        // The flag starts true and the store owns only an unknown product, so after billing's
        // query the flag must be cleared.
        prefHelper.setAppPurchased(true)
        TestBillingStore.addPurchase("some_other_product", "subs", true)
        premiumDialog()
        assertFalse(prefHelper.isAppPurchased())
    }
}
