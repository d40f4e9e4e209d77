/*
 * Lists nearby Bluetooth devices with an icon, name, address and distance. useAltLayout picks one
 * of two row layouts. Both getItemViewType and onCreateViewHolder read that flag, so RecyclerView
 * keeps holders of the two layouts in separate pools. Each row gets an ItemClickListener that
 * carries the adapter, the code 1 and the device.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.listeners.ItemClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice.DeviceClickHandler

class FindDeviceAdapter(appCompatActivity: AppCompatActivity, val listener: DeviceClickHandler) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Both layouts must contain iconView, nameView, addressView and distanceView, because
     * PairHolder looks up all four ids whichever layout is used.
     */
    var useAltLayout = false
    val devices: ArrayList<BluetoothDeviceModel> = arrayListOf()

    inner class PairHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iconView)
        val nameView: TextView = view.findViewById(R.id.nameView)
        val addressView: TextView = view.findViewById(R.id.addressView)
        val distanceView: TextView = view.findViewById(R.id.distanceView)
    }

    override fun getItemViewType(position: Int) = if (useAltLayout) 1 else 0

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The layout comes from the flag's value at creation time, not from the viewType argument.
        // The two agree only while the flag is the same at both calls.
        return PairHolder(
            LayoutInflater.from(parent.context).inflate(
                if (useAltLayout) R.layout.find_device_pair_item_main
                else R.layout.find_device_pair_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as PairHolder
        val pair = devices[position]

        holder.nameView.text = pair.name
        holder.addressView.text = pair.address

        holder.iconView.setImageResource(pair.type)
        // The distance is printed as-is with a meter suffix; for example, 2.5 becomes "2.5 m".
        holder.distanceView.text = "${pair.distanceInMeters} m"

        holder.itemView.applyStyle()

        holder.itemView.setOnClickListener(ItemClickListener(this, 1, pair))


    }
}
