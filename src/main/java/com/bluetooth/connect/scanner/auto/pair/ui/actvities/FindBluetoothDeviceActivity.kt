/*
 * Screen that shows a single layout, draws edge to edge and fills the ad_frame container through
 * showNativeAd. The shared back handling comes from BaseActivity, and this class adds only view
 * setup.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class FindBluetoothDeviceActivity : BaseActivity() {
    /**
     * A separate field is needed here because the base class keeps its own prefHelper private.
     */
    private var prefHelper: PrefHelper? = null

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_find_bluetooth_device)
        // Pads the root view by the system bar insets so content stays clear of the status and
        // navigation bars once edge-to-edge drawing is on.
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
        // Any exception from setting dark status bar icons is caught and ignored, so setup
        // continues.
        try {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        }
        catch (e: Exception) {
        }
        prefHelper = PrefHelper.getInstance(this)

        val frameLayout = findViewById<FrameLayout>(R.id.ad_frame)

        // The third argument is true only when the helper exists and isNativeRestAllAdShow returns
        // true; a null helper gives false.
        showNativeAd(this@FindBluetoothDeviceActivity, frameLayout, prefHelper?.isNativeRestAllAdShow() == true, true, false)
    }
}
