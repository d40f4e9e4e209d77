/*
 * Runtime permission helpers that choose what to check by SDK level. They cover notifications on
 * API 33 and up, and Bluetooth connect/scan/admin on API 31 and up or fine and coarse location
 * below that. There is also a query that reduces Bluetooth permission status to "grant", "denied"
 * or "block", and a non-cancelable explanation dialog. Requests are asynchronous: results reach
 * the activity's onRequestPermissionsResult with request code 1 for notifications or 101 for
 * Bluetooth and location.
 */
package com.bluetooth.connect.scanner.auto.pair.extensions

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Window
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.listeners.ItemClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.DismissDialogClickListener

fun BaseActivity.requestNotificationPermission() {
    // Both conditions must hold, so no request is made below API 33 whatever the check returns.
    if (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    ) {
        ActivityCompat.requestPermissions(
            this, arrayOf<String>(Manifest.permission.POST_NOTIFICATIONS), 1
        )
    }
}

fun requestBluetoothConnectPermission(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    }
}

/**
 * The permission set depends on the SDK level. In both branches, one missing permission causes the
 * whole set to be requested, and the system prompts only for those not yet granted.
 */
fun Activity.requestBluetoothPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 and above
        if (checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED ) {

            // Both branches use request code 101, so the result handler cannot tell which set was
            // asked for from the code alone.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_ADMIN
                ),
                101
            )
        }
    } else { // Android 11 and below
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                101
            )
        }
    }
}

/**
 * The result is based on one permission: BLUETOOTH_SCAN on API 31 and up, otherwise
 * ACCESS_FINE_LOCATION. "denied" means not granted but the rationale should be shown. "block"
 * covers everything else, including a permission never requested yet, because
 * shouldShowRequestPermissionRationale returns false before the first request.
 */
fun Activity.getPermissionState(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        when {
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED -> "grant"
            ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.BLUETOOTH_SCAN
            ) -> "denied"
            else -> "block"
        }
    } else {
        when {
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> "grant"
            ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) -> "denied"
            else -> "block"
        }
    }
}

/**
 * Shows the permission explanation dialog with only its two buttons as exits.
 */
fun Context.showPermissionDialog() {
    val customDialog = Dialog(this)
    // Must come before setContentView.
    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    customDialog.setContentView(R.layout.custom_dialoge_permission)
    customDialog.show()
    // This is called after show() but still takes effect, so back cannot dismiss the dialog and
    // only decline or continue can.
    customDialog.setCancelable(false)


    val declineButton =
        customDialog.findViewById<Button>(R.id.decline_approve)
    val continueButton =
        customDialog.findViewById<Button>(R.id.continue_permission)

    // Decline only goes through DismissDialogClickListener with the dialog.
    declineButton.setOnClickListener(DismissDialogClickListener(customDialog, 2))
    // The number selects the action the listener performs
    continueButton.setOnClickListener(ItemClickListener(this, 8, customDialog))
}

/**
 * Requests the Bluetooth permissions when called with an activity. Any other context (the widget)
 * cannot show the prompt, so nothing is asked there.
 */
fun checkPermissions(context: Context) {
    if (context is Activity) context.requestBluetoothPermissions()
}
