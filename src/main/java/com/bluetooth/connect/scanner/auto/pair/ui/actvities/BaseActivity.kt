/*
 * Base class for the screens. In onCreate it gets the PrefHelper instance, builds a PremiumDialog
 * and registers a back-press callback. That callback calls recordAction on the helper and then
 * finishes the activity. Subclasses call backPressCallback.handleOnBackPressed from their own back
 * buttons so both exits do the same thing.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.purchasework.PremiumDialog
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

open class BaseActivity : AppCompatActivity(){
    private var prefHelper: PrefHelper? = null
    lateinit var premiumDialog: PremiumDialog
    /**
     * Built with the activity, before onCreate runs, so prefHelper can still be null when it is
     * created; the ?. call then skips recordAction and only finishes.
     */
    val backPressCallback = BackPressCallback(this)
    class BackPressCallback(private val activity: BaseActivity) :
        OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            activity.prefHelper?.recordAction()
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefHelper = PrefHelper.getInstance(this)
        premiumDialog = PremiumDialog(this)
        // Passing this as lifecycle owner removes the callback when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
    }
}
