/*
 * Lists the phone's bonded Bluetooth devices and lets the user pin a home-screen widget for one of
 * them. onCreate wires the views, then reads bonded devices on an IO coroutine and hands each new
 * one to the adapter on the main thread, showing the empty-state texts when none can be read. Taps
 * all reach onClick: for a user without a purchase who has not cleared the ad step, the add button
 * opens a popup instead of pinning. Otherwise it needs selectedDevice, stores its name in
 * preferences and asks the launcher to pin the widget provider. selectedDevice is only read in
 * this class, never assigned.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddWidgetActivity : BaseActivity(), View.OnClickListener {
    lateinit var widgetRecyclerView: RecyclerView
    lateinit var addWidgetBtn: Button
    lateinit var noDeviceFoundTxt: TextView
    lateinit var scanToPairTxtBtn: TextView
    lateinit var premiumIcon: ImageButton

    /**
     * Mirrors what has been sent to the adapter so the same device model is not inserted twice;
     * the shown code only appends to it, on the IO coroutine.
     */
    val pairedDevices = ArrayList<BluetoothDeviceModel>()
    var bluetoothAdapter: android.bluetooth.BluetoothAdapter? = null
    var widgetAdapter: com.bluetooth.connect.scanner.auto.pair.adapters.AddWidgetAdapter? = null

    var selectedDevice: android.bluetooth.BluetoothDevice? = null
    var prefHelper: com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper? = null
    /**
     * While false, an unpurchased user gets the ad popup on every add tap; onClick resets it to
     * false once a pin attempt passes the device check.
     */
    var isWatchAdChecked = false

    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Nothing in this class hides these texts again, so once shown they stay for the life of the
     * screen.
     */
    fun showEmptyState() {
        noDeviceFoundTxt.visibility = android.view.View.VISIBLE
        scanToPairTxtBtn.visibility = android.view.View.VISIBLE
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.backIcon -> backPressCallback.handleOnBackPressed()
            R.id.premiumIcon -> premiumDialog?.showPremiumDialog(this) { }
            R.id.addWidgetBtn -> {
                // A null prefHelper skips the popup, so the add flow then runs as for a purchased
                // user.
                if (prefHelper != null && !prefHelper!!.isAppPurchased() && !isWatchAdChecked) {
                    val builder = AlertDialog.Builder(this)
                    val view = LayoutInflater.from(this).inflate(R.layout.watch_ad_popup, null)
                    val alertDialog = builder.create()
                    alertDialog.setView(view)

                    val watchAdBtn = view.findViewById<Button>(R.id.watchAdBtn)
                    val premiumBtn = view.findViewById<Button>(R.id.premiumBtn)
                    val closeBtn = view.findViewById<ImageView>(R.id.closeIcon)
                    checkPermissions(this)

                    watchAdBtn.applyStyle()
                    premiumBtn.applyStyle()

                    closeBtn.setOnClickListener { alertDialog.dismiss() }
                    // The rewarded ad sets isWatchAdChecked, so the next tap on the add button
                    // pins the widget; closing the popup leaves it unchanged.
                    watchAdBtn.setOnClickListener(AddWidgetClickListener(this, alertDialog, 0))
                    // Both popup buttons share one listener class and differ only by the last
                    // argument.
                    premiumBtn.setOnClickListener(AddWidgetClickListener(this, alertDialog, 1))

                    alertDialog.setCancelable(true)
                    alertDialog.setCanceledOnTouchOutside(true)

                    if (alertDialog.window != null) {
                        // Width is 90% of the screen, e.g. 972 px on a 1080 px wide display; the
                        // height follows the popup content.
                        alertDialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                        // A fully transparent background lets the inflated layout draw its own
                        // shape instead of the default dialog frame.
                        alertDialog.window!!.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0x00000000))
                    }

                    alertDialog.show()
                    // Returning here keeps the pin request out of the tap that opened the popup.
                    return
                }

                // This check comes after the ad gate, so an unpurchased user sees the popup even
                // with no device selected.
                if (selectedDevice == null) {
                    showToast(this, getString(R.string.please_choose_one_device))
                    return
                }

                checkPermissions(this)
                // Cleared before the pin request, so the next widget needs the ad step again even
                // if the launcher declines this one.
                isWatchAdChecked = false

                prefHelper?.let {
                    // Saved under a fixed preference key; a device whose name is null is stored as
                    // "Device".
                    val deviceName = selectedDevice?.name ?: "Device"
                    it.prefs.edit().putString("getCurrentWidgetNameAA", deviceName).apply()
                }

                // Pin requests need API 26 (O); older systems only get the failure toast.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    val appWidgetManager = getSystemService(android.appwidget.AppWidgetManager::class.java)
                    val customProvider = android.content.ComponentName(this, com.bluetooth.connect.scanner.auto.pair.widgetprovider.MyWidgetProvider::class.java)
                    val extras = android.os.Bundle().apply {
                        putString("ggg", "ggg")
                    }

                    // Ask the launcher to pin the widget
                    if (appWidgetManager.isRequestPinAppWidgetSupported) {
                        // The callback broadcast targets the same widget provider with request
                        // code 0; an explicit mutability flag such as FLAG_IMMUTABLE is required
                        // from API 31 on.
                        val pinnedWidgetCallbackIntent = android.app.PendingIntent.getBroadcast(
                            this,
                            0,
                            Intent(this, com.bluetooth.connect.scanner.auto.pair.widgetprovider.MyWidgetProvider::class.java),
                            android.app.PendingIntent.FLAG_IMMUTABLE
                        )
                        // When the launcher does not support pinning, this call is skipped and,
                        // unlike the pre-O branch, no toast is shown.
                        appWidgetManager.requestPinAppWidget(customProvider, extras, pinnedWidgetCallbackIntent)
                    }
                } else {
                    showToast(this, getString(R.string.home_screen_widget_setup_failed))
                }
            }
            R.id.scanToPairTxtBtn -> {
                startActivity(Intent(this, ScanAndPairActivity::class.java).putExtra("intentHint", "scan"))
            }
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge() // Enable edge-to-edge
        setContentView(R.layout.activity_add_widget)


        // Pads the root by the system bar insets so edge-to-edge content is not drawn under the
        // status or navigation bars; the insets are returned unconsumed.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.add_widget_layout)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }


        // Asks for dark status bar icons; any exception is swallowed so the screen still opens.
        try {
            val windowInsetsController = androidx.core.view.WindowInsetsControllerCompat(window, window.decorView)
            windowInsetsController.isAppearanceLightStatusBars = true
        } catch (e: Exception) { }

        val bluetoothManager = getSystemService(android.bluetooth.BluetoothManager::class.java)
        bluetoothAdapter = bluetoothManager?.adapter
        prefHelper = com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper.getInstance(this)

        widgetRecyclerView = findViewById(R.id.widgetRecyclerView)
        addWidgetBtn = this.findViewById(R.id.addWidgetBtn)
        noDeviceFoundTxt = this.findViewById(R.id.noDeviceFoundTxt)
        scanToPairTxtBtn = this.findViewById(R.id.scanToPairTxtBtn)
        premiumIcon = this.findViewById(R.id.premiumIcon)

        addWidgetBtn.applyStyle()
        premiumIcon.setOnClickListener(this)
        addWidgetBtn.setOnClickListener(this)
        scanToPairTxtBtn.setOnClickListener(this)
        this.findViewById<ImageView>(R.id.backIcon).setOnClickListener(this)

        widgetAdapter = com.bluetooth.connect.scanner.auto.pair.adapters.AddWidgetAdapter(this, DeviceActionCallback(this, 0))
        widgetRecyclerView.adapter = widgetAdapter

        // BLUETOOTH_CONNECT only exists from Android 12 (S), so older versions pass; on S and
        // later without the grant, no list is loaded and the empty state is not shown either.
        val hasConnectPermission = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED

        if (hasConnectPermission && bluetoothAdapter != null) {
            // lifecycleScope cancels this coroutine when the activity is destroyed; every view
            // change hops back to Dispatchers.Main.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val bondedDevices = bluetoothAdapter?.bondedDevices
                    if (bondedDevices == null) {
                        withContext(Dispatchers.Main) { showEmptyState() }
                        return@launch
                    }

                    if (bondedDevices.isEmpty()) {
                        withContext(Dispatchers.Main) { showEmptyState() }
                        return@launch
                    }

                    for (bondedDevice in bondedDevices) {
                        if (bondedDevice == null) continue

                        val deviceName = bondedDevice.name ?: "Unknown"
                        val deviceClass = bondedDevice.bluetoothClass
                        // Devices without a Bluetooth class get the generic unknown icon.
                        val deviceIconRes = if (deviceClass != null) {
                            com.bluetooth.connect.scanner.auto.pair.extensions.getDeviceIconRes(deviceClass)
                        } else R.drawable.ic_device_unknown

                        val deviceModel = BluetoothDeviceModel(
                            device = bondedDevice,
                            name = deviceName,
                            address = bondedDevice.address,
                            isPaired = bondedDevice.bondState == android.bluetooth.BluetoothDevice.BOND_BONDED,
                            type = deviceIconRes
                        )

                        // Duplicate detection relies on BluetoothDeviceModel equality. Each model
                        // is inserted at the end of the adapter list, e.g. the third device lands
                        // at position 2.
                        if (!pairedDevices.contains(deviceModel)) {
                            pairedDevices.add(deviceModel)
                            withContext(Dispatchers.Main) {
                                widgetAdapter?.let {
                                    it.devices.add(deviceModel)
                                    it.notifyItemInserted(it.devices.size - 1)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while reading shows the empty state, even if some devices were
                    // already added to the list.
                    withContext(Dispatchers.Main) { showEmptyState() }
                }
            }
        }

        val adContainer = findViewById<FrameLayout>(R.id.adLayout)
        showNativeAd(this, adContainer, prefHelper?.isNativeRestAllAdShow() == true, true, false)
        // The premium icon appears only when the app is not purchased and the premium button flag
        // is on; a null prefHelper hides it.
        if (prefHelper != null && !prefHelper!!.isAppPurchased() && prefHelper!!.isPremiumBtnShow()) {
            premiumIcon.visibility = android.view.View.VISIBLE
        } else {
            premiumIcon.visibility = android.view.View.GONE
        }
    }
}
