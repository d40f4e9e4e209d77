/*
 * Shows one screen with a button that opens the system tethering settings and a back arrow, both
 * handled in onClick by view id. onCreate draws edge-to-edge with system bar padding and a light
 * status bar, then runs the permission check. After that it shows a native ad when the preference
 * allows it.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class WifiWorkActivity : BaseActivity(), View.OnClickListener {
    private var wifiPrefHelper: PrefHelper? = null

    companion object {
        const val defaultCode = 0
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.btnOpenTethering1 -> {
                    try {
                        val intent = Intent()
                        // Explicit component of the Settings tethering screen; when a device lacks
                        // it, startActivity throws and the catch leaves the tap with no effect.
                        intent.setClassName(
                            "com.android.settings",
                            "com.android.settings.TetherSettings"
                        )
                        startActivity(intent)
                    } catch (_: Exception) {
                    }
                }

                R.id.ivBack -> {
                    // Uses the back-press callback, so the arrow behaves as that handler decides.
                    backPressCallback.handleOnBackPressed()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContentView(R.layout.activity_work)

        val rootView = findViewById<View>(R.id.main)
        // Pads the root by the system bar insets so content drawn edge to edge stays clear of the
        // status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        try{
            // Dark status bar icons; a failure here is ignored.
            WindowInsetsControllerCompat(window, window.decorView).apply {
                isAppearanceLightStatusBars = true
            }}catch (e: Exception){}

        wifiPrefHelper = PrefHelper.getInstance(this)

        val btnOpenTethering: ConstraintLayout = findViewById(R.id.btnOpenTethering1)
        btnOpenTethering.setOnClickListener(this)
        val ivBack: ImageView = findViewById(R.id.ivBack)

        ivBack.setOnClickListener(this)

        checkPermissions(this)
        val frmlay = findViewById<FrameLayout>(R.id.frame_ad)
        // The ad appears only when isNativeRestAllAdShow is true; a null wifiPrefHelper counts as
        // false.
        showNativeAd(
            activity = this,
            view = frmlay,
            isAd = wifiPrefHelper?.isNativeRestAllAdShow() == true,
            needMediaView = true,
            isImageAd = false
        )
    }
}
