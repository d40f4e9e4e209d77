/*
 * Shows scanned Bluetooth devices as list rows and reports taps back through one callback.
 * addDevice appends a model to devices and announces the new last position, and onBindViewHolder
 * then fills a PairHolder from the model at that position. compactMode picks one of two row
 * layouts, and showDistance decides whether the distance line is filled. Each row sends both its
 * button and its whole surface to onItemAction, with a code telling which one was tapped.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import android.bluetooth.BluetoothDevice
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel

class ScanPairAdapter(
    private val activity: AppCompatActivity,
    private val onItemAction: (BluetoothDeviceModel, Int) -> Unit,
    private val showDistance: Boolean
) : RecyclerView.Adapter<ScanPairAdapter.PairHolder>() {

    /**
     * Public so callers can read it; additions through addDevice notify the adapter, while direct
     * edits need their own RecyclerView notify call.
     */
    val devices = ArrayList<BluetoothDeviceModel>()
    var compactMode = false

    override fun getItemViewType(position: Int): Int {
        // Returns 1 or 0 so rows made under one compactMode setting are not reused for the other;
        // onCreateViewHolder reads compactMode itself rather than viewType.
        return if (compactMode) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PairHolder {
        val itemView: View = if (compactMode) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_scanned_device, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_scanned_device_center, parent, false)
        }
        return PairHolder(itemView)
    }

    override fun onBindViewHolder(holder: PairHolder, position: Int) {
        val device = devices[position]
        with(holder) {
            nameText.text = device.name

            this.addressText.text = device.address

            // The live bond state, so a row redrawn after a pairing or unpairing shows the new label.
            val buttonLabel = if (device.device.bondState == BluetoothDevice.BOND_BONDED) {
                activity.getString(R.string.txt_unpair)
            } else {
                activity.getString(R.string.connect)
            }

            actionButton.text = buttonLabel
            icon.setImageResource(device.type)

            // When showDistance is false the distance view is not touched, so it keeps the
            // visibility and text its layout gives it.
            if (showDistance) {
                distanceText.visibility = View.VISIBLE
                distanceText.text = "${device.distanceInMeters} m"
                val signalDrawable: Drawable? =
                    device.signalIcon?.let { distanceText.context.getDrawable(it) }
                distanceText.setCompoundDrawablesWithIntrinsicBounds(null, signalDrawable, null, null)
            }

            // 0: action button tapped, 1: whole row tapped
            actionButton.setOnClickListener { onItemAction(device, 0) }

            this.itemView.apply {
                applyStyle()
                setOnClickListener {
                    onItemAction(device, 1)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return devices.size
    }

    fun addDevice(scannedDevice: BluetoothDeviceModel) {
        devices.add(scannedDevice)
        // Only the new last position is announced, so rows already shown are not rebound.
        notifyItemInserted(devices.size - 1)
    }

    inner class PairHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.deviceIcon)
        val nameText: TextView = view.findViewById(R.id.txtDeviceName)
        val addressText: TextView = view.findViewById(R.id.txtDeviceAddress)
        val actionButton: Button = view.findViewById(R.id.btn_pair_device)
        val distanceText: TextView = view.findViewById(R.id.txtDistanceInMeters)
    }

}
