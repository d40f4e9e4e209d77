/*
 * Shows a single-choice list of device types, each row with an icon, a translated label and a
 * check mark. The check mark comes from each model's isSelected flag, so the owner must update
 * those flags and notify the adapter to move the selection. Each row gets an ActionClickListener
 * that carries the adapter, the item, the holder and the code 1.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.listeners.ActionClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.models.ManualDeviceModel
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.DeviceActionCallback

class ManualDeviceSelectAdapter(
    appCompatActivity: AppCompatActivity,
    val listener: DeviceActionCallback
) : RecyclerView.Adapter<ManualDeviceSelectAdapter.ScanViewHolder>() {

    val activity = appCompatActivity
    val items: ArrayList<ManualDeviceModel> = arrayListOf()
    var selectedPosition = -1

    inner class ScanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iconView)
        val labelView: TextView = view.findViewById(R.id.labelView)
        val checkView: ImageView = view.findViewById(R.id.checkView)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ScanViewHolder {
        return ScanViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.manual_device_list_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ScanViewHolder, position: Int) {
        val bltItem = items[position]

        holder.iconView.setImageResource(bltItem.bltTypeIcon)

        // bltDeviceNameTranslated is a string resource id, so the label follows the activity's
        // current locale.
        holder.labelView.text = activity.getText(bltItem.bltDeviceNameTranslated)

        // Selection is stored in the model, not compared against selectedPosition. More than one
        // row shows ic_selected if more than one model has the flag set.
        if (bltItem.isSelected) {
            holder.checkView.setImageResource(R.drawable.ic_selected)
        } else {
            holder.checkView.setImageResource(R.drawable.ic_radio_unselected)
        }


        holder.itemView.applyStyle()
        holder.itemView.setOnClickListener(ActionClickListener(this, bltItem, holder, 1))
    }

    }
