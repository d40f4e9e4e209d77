/*
 * Shows the how-to-use steps as plain text rows. submitList refills the step list and redraws
 * every row. Each row gets an ItemClickListener that carries the adapter, the code 2 and the row's
 * step text.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.listeners.ItemClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle

class HowToUseAdapter(appCompatActivity: AppCompatActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list reference is fixed (val), so submitList changes its contents in place instead of
     * swapping the list.
     */
    val steps: ArrayList<String> = arrayListOf()
    val activity = appCompatActivity

    fun submitList(list: List<String>) {
        // The old steps are cleared first, so submitting an empty list leaves no rows.
        steps.clear()
        steps.addAll(list)
        notifyDataSetChanged()
    }


    override fun getItemCount() = steps.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ScanViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.how_to_use_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val baseHolder = holder as ScanViewHolder
        val baseItem = steps[position]

        baseHolder.stepView.text = baseItem
        baseHolder.itemView.applyStyle()

        baseHolder.itemView.setOnClickListener(ItemClickListener(this, 2, baseItem))


    }


    inner class ScanViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val stepView: TextView = view.findViewById(R.id.stepView)
    }
}
