/*
 * Shows FAQ entries as expandable rows. submitList replaces the items and redraws everything. On
 * each bind, only the row whose position equals expandedPosition shows its answer. Every row's
 * arrow gets an ItemClickListener that carries the adapter, the code 0 and the holder.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.listeners.ItemClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.models.FAQModel

class FAQAdapter() :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Starting at 0 opens the first question when the list first appears. A value outside 0 until
     * the item count, such as -1, would leave every answer collapsed.
     */
    var expandedPosition = 0
    var items: ArrayList<FAQModel> = arrayListOf()

    fun submitList(list: List<FAQModel>) {
        // Copying into a new ArrayList means later changes to the caller's list do not reach the
        // adapter until submitList is called again.
        items = ArrayList(list)
        notifyDataSetChanged()
    }


    inner class ScanViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val questionView: TextView = view.findViewById(R.id.questionView)
        val answerView: TextView = view.findViewById(R.id.answerView)
        val arrowView: ImageView = view.findViewById(R.id.arrowView)
    }


    override fun getItemCount() = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return ScanViewHolder(

            LayoutInflater.from(parent.context).inflate(
                R.layout.faq_item, parent, false
            )

        )

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val baseHolder = holder as ScanViewHolder
        val baseItem = items[position]

        val question = baseItem.question
        baseHolder.questionView.text = question

        val answer = baseItem.answer
        baseHolder.answerView.text = answer

        // Open rows show the answer and turn the arrow to 270 degrees. Closed rows use GONE, so
        // the answer takes no space, and turn the arrow to 90 degrees.
        if (expandedPosition == baseHolder.bindingAdapterPosition) {
            baseHolder.answerView.visibility = View.VISIBLE
            baseHolder.arrowView.rotation = (270f)
        } else {
            baseHolder.answerView.visibility = View.GONE
            baseHolder.arrowView.rotation = (90f)
        }
        baseHolder.arrowView.applyStyle()


        // Only the arrow is clickable here; taps on the question text do not trigger this
        // listener.
        baseHolder.arrowView.setOnClickListener(ItemClickListener(this, 0, baseHolder))

    }

}
