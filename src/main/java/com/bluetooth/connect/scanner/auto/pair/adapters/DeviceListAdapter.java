/*
 * Binds a caller-owned list of BluetoothDevice objects to scan_pairs_item rows, each with name,
 * address and a radio-style check icon. The single selection lives in selectedPosition. Binding
 * draws the check from it, and a tap moves it and then calls the listener with the chosen device.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;

/**
 * Bonded devices of the widget screen, one of which the user picks: a tap checks that row and
 * reports its device.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {

    public interface DeviceSelectListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    /**
     * The same list object the caller passed in; changes the caller makes appear once the adapter
     * is notified.
     */
    public final ArrayList<BluetoothDevice> devices;
    public final DeviceSelectListener listener;
    /**
     * Starts at NO_POSITION (-1), which matches no row, so nothing is checked until the first tap.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    public DeviceListAdapter(ArrayList<BluetoothDevice> devices, DeviceSelectListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_pairs_item, parent, false));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BluetoothDevice device = devices.get(position);
        holder.nameView.setText(device.getName());
        holder.addressView.setText(device.getAddress());
        holder.checkView.setImageResource(position == selectedPosition ? R.drawable.ic_selected : R.drawable.ic_radio_unselected);
        holder.itemView.setOnClickListener(v -> {
            int previous = selectedPosition;
            // Reads the holder's position at tap time, not the bind-time position, which can be
            // stale after items move.
            selectedPosition = holder.getAdapterPosition();
            // Only the old and the new row are rebound. For example, moving from row 2 to row 5
            // rebinds rows 2 and 5, and row 2's icon turns back to unselected.
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
            listener.onDeviceSelected(devices.get(selectedPosition));
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView nameView, addressView;
        public final ImageView checkView;

        public Holder(View view) {
            super(view);
            nameView = view.findViewById(R.id.nameView);
            addressView = view.findViewById(R.id.addressView);
            checkView = view.findViewById(R.id.checkView);
        }
    }
}
