/*
 * Lists BluetoothDevice objects in item_scanned_device rows and reports taps back as positions;
 * pairing or unpairing is left to the listener. Devices are appended one at a time through
 * addDevice. The button label is read from the bond state on every bind, so a rebind after a bond
 * change updates it.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;

/**
 * Devices of the Java scan and pair screens. Each row shows the device and a button labelled from
 * its current bond state; a tap on the row or the button reports the row's position.
 */
public class PairDeviceListAdapter extends RecyclerView.Adapter<PairDeviceListAdapter.Holder> {

    public interface DeviceClickListener {
        void onPairButtonClick(int position);
    }

    public final DeviceClickListener listener;
    /**
     * Public and non-final, so code holding the adapter can clear or replace it; that code must
     * then notify the adapter itself.
     */
    public ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public PairDeviceListAdapter(DeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Duplicates are not filtered here. Each call appends one device and announces one insert at
     * the new last index: the fourth device, for example, is inserted at position 3.
     */
    public void addDevice(BluetoothDevice device) {
        devices.add(device);
        notifyItemInserted(devices.size() - 1);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scanned_device, parent, false));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        // A device that reports no name shows the Unknown string instead of a blank name.
        holder.nameView.setText(name != null ? name : holder.itemView.getContext().getString(R.string.Unknown));
        holder.addressView.setText(device.getAddress());
        // Only BOND_BONDED gets the unpair label; bonding in progress and not bonded both show
        // connect.
        holder.pairButton.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? R.string.txt_unpair : R.string.connect);
        // One listener serves both the row and the button. It reads the position at tap time, so
        // rows shifted by later inserts still report their current index.
        View.OnClickListener click = v -> listener.onPairButtonClick(holder.getAdapterPosition());
        holder.pairButton.setOnClickListener(click);
        holder.itemView.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView nameView, addressView;
        public final Button pairButton;

        public Holder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txtDeviceName);
            addressView = view.findViewById(R.id.txtDeviceAddress);
            pairButton = view.findViewById(R.id.btn_pair_device);
        }
    }
}
