/*
 * Shows onboarding images in a RecyclerView. Each item is a drawable resource id, and rows are
 * inflated from the layout passed in. That layout must contain onBoardImageView.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bluetooth.connect.scanner.auto.pair.R

class OnboardingsAdapter(
    private val activity: AppCompatActivity,
    private val itemList: ArrayList<Int>,
    private val itemLayoutRes: Int
) : RecyclerView.Adapter<OnboardingsAdapter.ViewHolder>() {


    /**
     * Returning the position as the view type gives every position its own type, so a holder is
     * never reused for a different position.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemCount() = itemList.size

    /**
     * This exposes the same list object the adapter draws from, typed read-only, not a copy.
     */
    val imageList: List<Int> get() = itemList

    /**
     * The list passed to the constructor is changed in place, so the caller holding that list sees
     * the new contents too.
     */
    fun updateList(list: ArrayList<Int>) {
        itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity).inflate(
                itemLayoutRes, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.imageView.setImageResource(item)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.onBoardImageView)
    }
}
