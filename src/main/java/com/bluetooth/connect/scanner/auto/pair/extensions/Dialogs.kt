/*
 * Builds three dialogs from layouts. One shows a device's details, one is an OK/cancel
 * confirmation, and one asks for a rating. Each inflates its layout, finds its views by id, styles
 * the main button with applyStyle and wires clicks to listener classes that take a numeric
 * selector. The device and confirm dialogs then set a transparent window background and show. What
 * each button actually does lives in those listener classes, not here.
 */
package com.bluetooth.connect.scanner.auto.pair.extensions

import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.listeners.ItemClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.DismissDialogClickListener
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

import kotlin.jvm.internal.Ref

import listeners.DialogDismissListener
import listeners.RatingChangeListener

fun AppCompatActivity.showDeviceDetailsDialog(
    bluetoothDeviceModel: BluetoothDeviceModel
) {
    val prefHelper = PrefHelper.getInstance(this)

    val builder = AlertDialog.Builder(this)
    val view =
        LayoutInflater.from(this).inflate(R.layout.dialog_device_details, null)
    val dialog = builder.create()
    dialog.setView(view)

    val okButton = view.findViewById<Button>(R.id.button)
    val deviceName = view.findViewById<TextView>(R.id.deviceName)
    val deviceMac = view.findViewById<TextView>(R.id.deviceMac)
    val deviceParied = view.findViewById<TextView>(R.id.deviceParied)
    val bluetoothType = view.findViewById<TextView>(R.id.bluetoothType)
    val deviceImage = view.findViewById<ImageView>(R.id.deviceImage)

    deviceName.text = bluetoothDeviceModel.name
    deviceMac.text = bluetoothDeviceModel.address
    // Bond state is read live from the device rather than from the model. BOND_BONDING counts as
    // not paired.
    deviceParied.text = if (bluetoothDeviceModel.device.bondState == BluetoothDevice.BOND_BONDED) {
        this.getString(R.string.paired)
    } else {
        this.getString(R.string.not_paired)
    }
    // The model's type is used directly as a drawable resource id.
    deviceImage.setImageResource(bluetoothDeviceModel.type)

    requestBluetoothConnectPermission(this)

    // These labels are hard-coded English strings, not resources. DEVICE_TYPE_UNKNOWN and any
    // other value show "Unknown".
    bluetoothType.text = when (bluetoothDeviceModel.device.type) {
        BluetoothDevice.DEVICE_TYPE_CLASSIC -> "Classic"
        BluetoothDevice.DEVICE_TYPE_LE -> "Low Energy (BLE)"
        BluetoothDevice.DEVICE_TYPE_DUAL -> "Dual Mode"
        else -> "Unknown"
    }

    okButton.applyStyle()

    // The number selects the action the listener performs
    okButton.setOnClickListener(ItemClickListener(prefHelper, 7, dialog))

    // The dialog can be dismissed with back or by touching outside it, in addition to the OK
    // button.
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
}

fun showConfirmDialog(
    activity: AppCompatActivity, onClickCallback: (Boolean) -> Unit
) = with(activity) {
    // The PrefHelper is wrapped in a Ref.ObjectRef because that holder is what
    // DialogDismissListener's constructor receives.
    val prefHelper = Ref.ObjectRef<PrefHelper>()
    prefHelper.element = PrefHelper.getInstance(this)

    val builder = AlertDialog.Builder(this)
    val view =
        LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel, null)
    val dialog = builder.create()
    dialog.setView(view)

    val okButton = view.findViewById<Button>(R.id.okButton)
    val cancelButton = view.findViewById<Button>(R.id.cancelButton)
    val crossButton = view.findViewById<ImageView>(R.id.crossButton)

    // Cancel and cross use the same listener class and differ only in the last argument.
    cancelButton.setOnClickListener(DialogDismissListener(prefHelper, dialog, 0))
    crossButton.setOnClickListener(DialogDismissListener(prefHelper, dialog, 1))

    okButton.applyStyle()
    // onClickCallback is not invoked here. It is handed to ItemClickListener together with the
    // dialog.
    okButton.setOnClickListener(ItemClickListener(dialog, 6, onClickCallback))

    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
}

fun showRatingDialog(activity: AppCompatActivity) = with(activity) {
    // Any exception while building or showing the dialog is swallowed, and no dialog appears.
    try {
        // A plain Dialog is used, so the title bar and sizing are set by hand further down.
        val exitDialog = Dialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null)
        val prefHelper = PrefHelper.getInstance(this)


        val ratingBar = view.findViewById<RatingBar>(R.id.customRatingBar)
        val submitBtn = view.findViewById<Button>(R.id.submit_rating)
        val laterBtn = view.findViewById<Button>(R.id.later_btn)

        laterBtn.setOnClickListener(DismissDialogClickListener(exitDialog, 1))

        if (submitBtn != null) {
            submitBtn.applyStyle()
        }

        // The activity itself is passed to ItemClickListener along with the prefs.
        submitBtn.setOnClickListener(ItemClickListener(prefHelper, 5, this))

        // Rating changes go to RatingChangeListener, which also receives the dialog.
        ratingBar.onRatingBarChangeListener = RatingChangeListener(this, prefHelper, exitDialog)

        if (view.parent != null) {
            (view.parent as ViewGroup).removeAllViews()
        }

        try {
            exitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
        }

        // On Android, requestWindowFeature must be called before setContentView, or the platform
        // throws once content has been added.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        exitDialog.setContentView(view)
        // The width is set after the content view, at 90% of the screen width. For example, a 1080
        // px wide screen gives int(972.0) = 972 px, with the height wrapping the content.
        exitDialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.9).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        exitDialog.setCancelable(true)
        // Back can still dismiss the dialog, but an outside touch cannot.
        exitDialog.setCanceledOnTouchOutside(false)
        exitDialog.show()

    } catch (e: Exception) {
    }
}
