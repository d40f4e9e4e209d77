/*
 * Base fragment that, on creation, caches its host activity, a premium dialog bound to it and the
 * shared preference helper, so subclasses and listeners can reach them through public fields.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bluetooth.connect.scanner.auto.pair.purchasework.PremiumDialog
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

open class BaseFragment : Fragment() {
    var prefHelper: PrefHelper? = null
    var mActivity: AppCompatActivity? = null
    var premiumDialog: PremiumDialog? = null

    /**
     * final keeps subclasses from replacing this setup; the cast throws if the host is not an
     * AppCompatActivity.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appCompatActivity = getActivity() as AppCompatActivity
        mActivity = appCompatActivity
        premiumDialog = PremiumDialog(appCompatActivity)
        prefHelper = PrefHelper.getInstance(appCompatActivity)
    }
}
