/*
 * Shows the device categories from ManualDeviceViewModel in a list and lets the user search for
 * the chosen kind. The list reaches the adapter through a LiveData observer. The find button reads
 * selectedDeviceName, shows an interstitial, and then navigates to the searching screen with that
 * name under "deviceName". The back button records an action and closes the host activity, and a
 * premium icon opens the premium dialog when the preferences allow it.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.ManualDeviceSelectAdapter
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.DeviceActionCallback
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment

class ManualSelectDeviceFragment : BaseFragment(), View.OnClickListener {

    private lateinit var manualRecyclerView: RecyclerView
    lateinit var findDevicesBtn: Button
    private lateinit var premiumIcon: ImageButton

    private val viewModel: ManualDeviceViewModel by viewModels()

    private var adapter: ManualDeviceSelectAdapter? = null

    /**
     * Starts empty, and this class only reads it; until it is set, the find button shows a toast
     * instead of navigating.
     */
    var selectedDeviceName: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manual_select_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.apply {
            manualRecyclerView = findViewById(R.id.manualRecyclerView)
            findDevicesBtn = findViewById(R.id.findDevicesBtn)
            premiumIcon = findViewById(R.id.premiumIcon)


            findDevicesBtn.setOnClickListener(this@ManualSelectDeviceFragment)
            premiumIcon.setOnClickListener(this@ManualSelectDeviceFragment)
            findViewById<ImageView>(R.id.backButton).setOnClickListener(this@ManualSelectDeviceFragment)
        }

        // Stays null when mActivity is null; the list then has no adapter and the observer below
        // does nothing.
        adapter = mActivity?.let { ManualDeviceSelectAdapter(it, DeviceActionCallback(this, 3)) }

        manualRecyclerView.adapter = adapter

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and,
        // on a recreated view, LiveData delivers the latest list again.
        viewModel.manualDevices.observe(viewLifecycleOwner, Observer {
            // Replaces the adapter's items in place and redraws everything, so a repeated delivery
            // shows the same seven rows rather than adding to them.
            adapter?.run { items.clear(); items.addAll(it); notifyDataSetChanged() }
        })

        // If prefHelper is null, both comparisons are false, so the icon ends up hidden.
        if (prefHelper?.isAppPurchased() == false && prefHelper?.isPremiumBtnShow() == true) {

            premiumIcon.visibility = View.VISIBLE
        } else {

            premiumIcon.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.backButton -> {
                    // Records the action before finish() so the count is updated before the
                    // activity goes away.
                    prefHelper?.let { it1 -> it1.recordAction() }

                    activity?.finish()
                }

                R.id.premiumIcon -> {
                    mActivity?.let { it1 ->
                        premiumDialog?.showPremiumDialog(
                            it1, { }
                        )
                    }
                }

                R.id.findDevicesBtn -> {

                    if (selectedDeviceName.isEmpty()) {
                        mActivity?.let { activity1 -> showToast(activity1, getString(R.string.select_some_device)) }
                    } else {
                        val navController = findNavController()

                        // Avoids a second navigation, for example after a double tap. Navigating
                        // with an action that the current destination does not define throws.
                        if (navController.currentDestination?.id == R.id.manualSelectDeviceFragment) {
                            val bundle = bundleOf("deviceName" to selectedDeviceName)

                            mActivity?.let {
                                InterstitialManager.showInterstitial(it, object : InterstitialControllerListener {
                                    override fun onAdResult(isAdLoaded: Boolean) {

                                        // Resets the action counter only when an ad was actually
                                        // loaded, but navigation happens in either case.
                                        if (isAdLoaded) prefHelper?.setUserActionCounter(0)

                                        // Runs inside the ad callback, so the screen changes only
                                        // once InterstitialManager reports a result.
                                        navController.navigate(R.id.action_manualSelectDeviceFragment_to_manualSearchingDeviceFragment, bundle)
                                    }

                                })
                            }
                        }
                    }
                }
            }
        }
    }
}
