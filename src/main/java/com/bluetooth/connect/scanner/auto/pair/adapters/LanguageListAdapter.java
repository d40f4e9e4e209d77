/*
 * Shows LanguageModel rows, with name and native name, from its own items list, which callers fill
 * directly. The choice is kept as a language code rather than a position, so the check follows the
 * code even if the list order changes. The listener still receives the position.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;
import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel;

import java.util.ArrayList;

/**
 * Languages of the Java language screen. The row whose code is the chosen one is checked; a tap
 * chooses that row and reports its position.
 */
public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.Holder> {

    public interface LanguageSelectListener {
        void selectItem(int position);
    }

    public final LanguageSelectListener listener;
    public final ArrayList<LanguageModel> items = new ArrayList<>();
    /**
     * Compared with each row's code by equals; a null or unmatched code leaves every row
     * unchecked.
     */
    public String selectedCode;

    public LanguageListAdapter(LanguageSelectListener listener, String selectedCode) {
        this.listener = listener;
        this.selectedCode = selectedCode;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LanguageModel language = items.get(position);
        holder.nameView.setText(language.getName());
        holder.nativeNameView.setText(language.getLanguageNativeName());
        holder.checkView.setImageResource(language.getLangCode().equals(selectedCode) ? R.drawable.ic_selected : R.drawable.ic_radio_unselected);
        holder.itemView.setOnClickListener(v -> {
            int selected = holder.getAdapterPosition();
            // The code is stored before the listener runs, so selectedCode already holds the new
            // choice inside the listener.
            selectedCode = items.get(selected).getLangCode();
            // Rebinds all rows, because the previously checked row is known only by its code, not
            // its position.
            notifyDataSetChanged();
            listener.selectItem(selected);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView nameView, nativeNameView;
        public final ImageView checkView;

        public Holder(View view) {
            super(view);
            nameView = view.findViewById(R.id.nameView);
            nativeNameView = view.findViewById(R.id.nativeNameView);
            checkView = view.findViewById(R.id.checkView);
        }
    }
}
