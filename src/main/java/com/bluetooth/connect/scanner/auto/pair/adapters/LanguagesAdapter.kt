/*
 * Shows a language picker with each language's name, native name and a check mark. The checked row
 * is the one whose langCode equals selectedLanguageCode. That code starts with the value saved in
 * preferences. Each row gets an ItemClickListener that carries the adapter, the code 3 and the
 * language.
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
import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.LanguageSelectListener
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SelectLanguageActivity
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class LanguagesAdapter(activity: SelectLanguageActivity, val listener: LanguageSelectListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    val languages: ArrayList<LanguageModel> = arrayListOf()
    /**
     * Read once when the adapter is built, from key setAppLanguageCode. If that key is missing, or
     * getString returns null, "en" is used. Assigning a new code later only changes the check
     * marks after the rows are rebound.
     */
    var selectedLanguageCode: String = PrefHelper.getInstance(activity).prefs.getString("setAppLanguageCode","en")?:"en"


    inner class ScanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.nameView)
        val checkView: ImageView = view.findViewById(R.id.checkView)
        val nativeNameView: TextView = view.findViewById(R.id.nativeNameView)
    }

    override fun getItemCount() = languages.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ScanViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.language_list_item, parent, false
            )
        )



    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ScanViewHolder
        val language = languages[position]
        holder.nameView.text = language.name
        holder.nativeNameView.text = language.languageNativeName

        // The match is by code, not by position. Every row whose langCode equals the selected code
        // is checked, and no row is checked if none matches.
        if (selectedLanguageCode == language.langCode) {
            holder.checkView.setImageResource(R.drawable.ic_selected)
        } else {
            holder.checkView.setImageResource(R.drawable.ic_radio_unselected)
        }

        holder.itemView.applyStyle()
        holder.itemView.setOnClickListener(ItemClickListener(this, 3, language))
    }
}
