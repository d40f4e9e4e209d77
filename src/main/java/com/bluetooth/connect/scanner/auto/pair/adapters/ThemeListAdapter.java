/*
 * Shows ThemeItem rows, with icon and title, from its own items list, which callers fill. The
 * choice is tracked by key rather than by position. A tap stores the new key, rebinds every row so
 * the old check clears, then passes the position to the listener.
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
import com.bluetooth.connect.scanner.auto.pair.models.ThemeItem;

import java.util.ArrayList;

/**
 * Themes of the Java themes screen. The row whose key is the chosen one is checked; a tap chooses
 * that row and reports its position.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.Holder> {

    public interface ThemeSelectListener {
        void selectItem(int position);
    }

    public final ThemeSelectListener listener;
    public final ArrayList<ThemeItem> items = new ArrayList<>();
    /**
     * A null or unknown key leaves every row unchecked, since key.equals(null) is false.
     */
    public String selectedKey;

    public ThemeListAdapter(ThemeSelectListener listener, String selectedKey) {
        this.listener = listener;
        this.selectedKey = selectedKey;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the bonded-device row layout. The address line is hidden on each bind because a
        // theme has no second text.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_pairs_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ThemeItem theme = items.get(position);
        // icon is a drawable resource id, passed straight to setImageResource.
        holder.iconView.setImageResource(theme.icon);
        holder.nameView.setText(theme.title);
        holder.addressView.setVisibility(View.GONE);
        holder.checkView.setImageResource(theme.key.equals(selectedKey) ? R.drawable.ic_selected : R.drawable.ic_radio_unselected);
        holder.itemView.setOnClickListener(v -> {
            int selected = holder.getAdapterPosition();
            // The key is stored first, then all rows are rebound, then the listener is called, so
            // the adapter already holds the new key when the listener runs.
            selectedKey = items.get(selected).key;
            notifyDataSetChanged();
            listener.selectItem(selected);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView iconView, checkView;
        public final TextView nameView, addressView;

        public Holder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iconView);
            nameView = view.findViewById(R.id.nameView);
            addressView = view.findViewById(R.id.addressView);
            checkView = view.findViewById(R.id.checkView);
        }
    }
}
