/*
 * Help screen with tabs over a ViewPager2 whose pages come from HelpCentrePagerAdapter. A tab
 * listener and a page callback each drive the other, so tapping a tab and swiping stay in step.
 * The back button goes through the shared callback from BaseActivity. After the views are set up,
 * the screen runs checkPermissions and loads a native ad into ad_frame.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager2.widget.ViewPager2
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.HelpCentrePagerAdapter
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.google.android.material.tabs.TabLayout

class HelpCentre : BaseActivity(), View.OnClickListener {

    private lateinit var viewPager2: ViewPager2
    private lateinit var tabLayout: TabLayout
    private var prefHelper: PrefHelper? = null

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Routes the toolbar back button through the same callback as the system back gesture, so
     * recordAction runs before finish in both cases.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_bttn -> backPressCallback.handleOnBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_help_centre)
        // Applies the system bar insets as padding on the root, as edge-to-edge drawing needs.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }
        // If the status bar icon change throws, the error is ignored.
        try {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        } catch (e: Exception) {
        }
        prefHelper = PrefHelper.getInstance(this)
        viewPager2 = findViewById(R.id.view_pager_2)
        tabLayout = findViewById(R.id.tab_layout)
        findViewById<ImageView>(R.id.back_bttn).setOnClickListener(this)
        val adapter = HelpCentrePagerAdapter(this)
        viewPager2.adapter = adapter
        // When a tab is tapped, the pager moves to the page at that tab's position, for example
        // tab 2 shows page 2.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager2.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })

        // This mirrors the tab listener: a swipe to page 1 selects tab 1. Without it the
        // highlighted tab would lag behind a swipe.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabLayout.selectTab(tabLayout.getTabAt(position), true)
            }
        })

        checkPermissions(this)
        val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)

        // Unlike FindBluetoothDeviceActivity, the fourth argument is false here.
        showNativeAd(this@HelpCentre, frameLayout, prefHelper?.isNativeRestAllAdShow() == true, false, false)
    }

}
