/*
 * Manual search screen that sets up edge-to-edge insets, gets the PrefHelper instance, calls
 * checkPermissions and then loads a native ad into ad_frame. Back navigation comes entirely from
 * the callback registered in BaseActivity.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class ManualSearchActivity : BaseActivity() {
    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * This class holds its own helper reference because the base class field is private.
     */
    private var prefHelper: PrefHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_manual_search)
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
        try {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
                true
        } catch (e: Exception) {
        }
        prefHelper = PrefHelper.getInstance(this)
        // checkPermissions runs on every creation of the screen, including recreation after a
        // configuration change.
        checkPermissions(this)
        val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)

        // The arguments match FindBluetoothDeviceActivity: the ad flag comes from
        // isNativeRestAllAdShow and is false when the helper is null, and the fourth argument is
        // true.
        showNativeAd(this@ManualSearchActivity, frameLayout, prefHelper?.isNativeRestAllAdShow() == true, true, false)


    }
}
