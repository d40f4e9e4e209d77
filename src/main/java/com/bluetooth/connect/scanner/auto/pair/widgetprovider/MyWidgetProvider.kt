/*
 * Drives a home-screen widget that shows a saved Bluetooth device name and tries to connect that
 * device over A2DP when tapped. onUpdate lays out every widget of this provider and attaches a
 * click broadcast carrying the widget's ID. onReceive handles that click: it shows a connecting
 * label, restores the name on a shared background thread and requests an A2DP proxy. The proxy
 * callback then calls findBondedDeviceByName with widgetName, so widgetName must be set before
 * getProfileProxy is called.
 */
package com.bluetooth.connect.scanner.auto.pair.widgetprovider

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import java.util.concurrent.Executors

class MyWidgetProvider : AppWidgetProvider(),
    BluetoothA2DPRequester.Callback,
    BluetoothBroadcastReceiver.Callback {

    private var prefHelper: PrefHelper? = null
    /**
     * Refilled from the adapter on every update or click. findBondedDeviceByName queries the
     * adapter again and does not read this list.
     */
    private val bondedDevices: MutableList<BluetoothDevice> = mutableListOf()
    /**
     * Set from preferences on each click and read later by the A2DP callback through this same
     * provider instance.
     */
    var widgetName = "" // Initialize as empty string
    private var bluetoothAdapter: BluetoothAdapter? = null
    companion object {
        private const val NO_FLAGS = 0

        /**
         * Single thread, shared by every provider instance, so background widget updates run in
         * submission order.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        // The base class calls onUpdate only when the intent carries EXTRA_APPWIDGET_IDS. The
        // click intent built in onUpdate carries only the single EXTRA_APPWIDGET_ID, so a tap
        // falls through to the branch below.
        super.onReceive(context, intent)
        Log.w("WidgetClass","onReceive")
        // Verify permissions for Android version S and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // On Android 12 and later, every broadcast is ignored after the base class handles it
            // unless BLUETOOTH_CONNECT is granted.
            return
        }

        // Check if the intent action is for widget update
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            // Get the widget ID from the intent extras
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            // -1 is the default when the extra is absent, meaning the broadcast did not come from
            // a widget's click intent.
            if (appWidgetId != -1) {
                // Retrieve the saved device name from SharedPreferences
                widgetName = PrefHelper.getInstance(context).prefs.getString(appWidgetId.toString(), "") ?: ""

                // Initialize Bluetooth adapter if not already initialized
                if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                // Enabling the adapter or reading bonded devices can throw. The error is logged as
                // an event with spaces in its message turned into underscores, so a message "a b"
                // becomes widget_crash_event_a_b.
                try {
                    if (!bluetoothAdapter!!.isEnabled) bluetoothAdapter!!.enable()
                    bondedDevices.clear()
                    bondedDevices.addAll(bluetoothAdapter!!.bondedDevices)
                } catch (err: Exception) {
                    logEvent(context,"widget_crash_event_${err.message?.replace(" ", "_")}")
                }

                // Check if we have a device name to connect to
                if (widgetName.isNotEmpty()) {
                    // Update widget to indicate connection attempt
                    val views = RemoteViews(context.packageName, R.layout.my_widget_layout)
                    views.setTextViewText(R.id.txt_name, context.getString(R.string.connecting))
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    // A partial update keeps the click intent that onUpdate set.
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)

                    // Show the device name on the widget again in the background
                    executor.execute {
                        // The "Connecting…" label stays for 700 ms first
                        Thread.sleep(700)
                        // A fresh RemoteViews holding only the text is sent as a partial update,
                        // so the click intent stays attached.
                        val nameViews = RemoteViews(context.packageName, R.layout.my_widget_layout)
                        nameViews.setTextViewText(R.id.txt_name, widgetName)
                        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, nameViews)
                    }

                    // Perform Bluetooth connection via A2DP profile proxy
                    val a2dpRequester = BluetoothA2DPRequester()
                    // A new requester is made for each tap. getProfileProxy returns before the
                    // proxy connects, and the requester's onServiceConnected reads widgetName from
                    // this provider later.
                    a2dpRequester.widgetProvider = this
                    Log.d("PairWord", "requesst ")

                    bluetoothAdapter!!.getProfileProxy(
                        context,
                        a2dpRequester,
                        BluetoothProfile.A2DP
                    )
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun findBondedDeviceByName(name: String): BluetoothDevice? {
        // A blank name returns null before the adapter is touched, so an unconfigured widget never
        // matches a device.
        if (name.isBlank()) {
            Log.e("PairWord", "Invalid name passed to findBondedDeviceByName")
            return null
        }
        try {
            val devices: Set<BluetoothDevice> = bluetoothAdapter?.bondedDevices ?: HashSet()
            // Names are compared exactly. When two bonded devices share a name, the first in the
            // set's iteration order wins.
            val device = devices.firstOrNull { it.name == name }
            if (device != null) {
                Log.d("PairWord", "Found device: ${device.name}, ${device.address}")
                return device
            }
            Log.d("PairWord", "Unable to find device with name $name")
        } catch (e: Exception) {
            // A failed lookup leaves the device unresolved
        }
        return null
    }

    /**
     * Rebuilds every widget of this provider, taken from getAppWidgetIds rather than from the
     * appWidgetIds argument, so one update refreshes all instances.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Log.w("WidgetClass","onUpdate")

        prefHelper = PrefHelper.getInstance(context)
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            val notAvailableMsg = context.getString(R.string.not_available)
            showToast(context, notAvailableMsg)
            return
        }

        checkPermissions(context)
        try {
            if (!bluetoothAdapter!!.isEnabled) bluetoothAdapter!!.enable()
            bondedDevices.clear()
            bondedDevices.addAll(bluetoothAdapter!!.bondedDevices)
        } catch (err: Exception) {
            logEvent(context,"widget_crash_event_${err.message?.replace(" ", "_")}")
        }

        val list = appWidgetManager.getAppWidgetIds(ComponentName(context, MyWidgetProvider::class.java))

        for (widgetId in list) {
            val views = RemoteViews(context.packageName, R.layout.my_widget_layout)
            var currentWidgetName = prefHelper?.prefs?.getString("$widgetId","") ?: ""
            // A widget with no saved name takes the global name stored under
            // "getCurrentWidgetNameAA" and saves it under its own ID. Later changes to the global
            // name then leave that widget unchanged.
            if (currentWidgetName.isEmpty()) {
                currentWidgetName = prefHelper?.prefs?.getString("getCurrentWidgetNameAA", "") ?: ""
                prefHelper?.prefs?.edit { putString("$widgetId", currentWidgetName) }
            }
            views.setTextViewText(R.id.txt_name, currentWidgetName)
            val onClickIntent = Intent(context, MyWidgetProvider::class.java)
            onClickIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId)
            // The widget ID serves as the request code, giving each widget its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras, so widget 7 gets request code 7 with extra
            // 7.
            val onClickPI = PendingIntent.getBroadcast(
                context, widgetId, onClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.iv_widget_loader, onClickPI)
            // This full update installs the click intent that later partial updates leave in
            // place.
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

}
