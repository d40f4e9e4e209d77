/*
 * Shows a single-choice list of Bluetooth devices, each row with an icon, name, address and a
 * check mark. The owner fills devices and sets selectedPosition. onBindViewHolder draws each row
 * from those two fields and gives it an ActionClickListener that carries the adapter, the holder,
 * the device and the code 0.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.listeners.ActionClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.AddWidgetActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.DeviceActionCallback

class AddWidgetAdapter(activity: AddWidgetActivity, val listener: DeviceActionCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val devices: ArrayList<BluetoothDeviceModel> = arrayListOf()
    /**
     * -1 matches no adapter position, since positions start at 0, so no row is checked until this
     * is set. Changing it only updates the screen once the affected rows are notified and rebound.
     */
    var selectedPosition = -1

    inner class PairHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iconView)
        val nameView: TextView = view.findViewById(R.id.nameView)
        val addressView: TextView = view.findViewById(R.id.addressView)
        val checkView: ImageView = view.findViewById(R.id.checkView)
    }

    /**
     * A constant view type means every row uses the same layout and any recycled holder fits any
     * position.
     */
    override fun getItemViewType(position: Int) = 0

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return PairHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.scan_pairs_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as PairHolder
        val pair = devices[position]

        holder.nameView.text = pair.name
        holder.addressView.text = pair.address

        // bindingAdapterPosition normally equals position during a bind. For example, with
        // selectedPosition 2, only the third row shows ic_selected.
        if (selectedPosition == holder.bindingAdapterPosition) {
            holder.checkView.setImageResource(R.drawable.ic_selected)
        } else {
            holder.checkView.setImageResource(R.drawable.ic_radio_unselected)
        }

        // The device's type field is passed straight to setImageResource, so it must hold a
        // drawable resource id.
        holder.iconView.setImageResource(pair.type)

        holder.itemView.applyStyle()
        holder.itemView.setOnClickListener(
            ActionClickListener(
                this,
                holder,
                pair,
                0
            )
        )
    }
}
