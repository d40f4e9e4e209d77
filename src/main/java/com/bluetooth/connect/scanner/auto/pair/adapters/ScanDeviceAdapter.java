/*
 * Binds ScannedDevice entries to find_device_pair_item rows: the name (or Unknown), the address
 * with the raw RSSI in dBm, and a log-distance estimate in which -69 dBm is one metre. A tap
 * starts BltDistanceDetailActivity and passes it the name, the RSSI, the formatted distance, the
 * address and a type label from deviceType.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;
import com.bluetooth.connect.scanner.auto.pair.activities.BltDistanceDetailActivity;
import com.bluetooth.connect.scanner.auto.pair.activities.BltDistanceScanActivity;
import com.bluetooth.connect.scanner.auto.pair.models.ScannedDevice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Devices of the distance scan with their signal strength and estimated distance. A tap opens the
 * live distance screen for that device.
 */
public class ScanDeviceAdapter extends RecyclerView.Adapter<ScanDeviceAdapter.Holder> {

    /**
     * Serves both for string lookups and as the context that starts the detail screen.
     */
    public final BltDistanceScanActivity activity;
    /**
     * Not set by the constructor; it must be assigned before rows can appear.
     */
    public ArrayList<ScannedDevice> devices;

    public ScanDeviceAdapter(BltDistanceScanActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.find_device_pair_item, parent, false));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ScannedDevice scanned = devices.get(position);
        // A device with no reported name is labelled Unknown, and the same label is sent to the
        // detail screen.
        String name = scanned.device.getName() != null ? scanned.device.getName() : activity.getString(R.string.Unknown);
        // The same estimate as the distance screen: 10^((-69 - rssi) / 20) metres, 3 decimals.
        String distance = new BigDecimal(Math.pow(10, (-69 - scanned.rssi) / 20f)).setScale(3, RoundingMode.HALF_EVEN).doubleValue() + " m";
        holder.nameView.setText(name);
        holder.addressView.setText(scanned.device.getAddress() + "  " + scanned.rssi + " dBm");
        // Worked examples of the estimate: rssi -79 gives 10^0.5 = 3.1622…, shown as "3.162 m";
        // -69 gives "1.0 m"; -49 gives 10^-1, shown as "0.1 m". The output drops trailing zeros
        // because doubleValue is printed.
        holder.distanceView.setText(distance);
        // The RSSI and the distance are passed as Strings, the distance with its " m" suffix, so
        // the detail screen receives text, not numbers.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, BltDistanceDetailActivity.class)
                .putExtra("deviceName", name)
                .putExtra("deviceDistanceInRssi", String.valueOf(scanned.rssi))
                .putExtra("deviceDistanceInMeter", distance)
                .putExtra("bluetoothAddress", scanned.device.getAddress())
                .putExtra("deviceType", deviceType(scanned.device.getBluetoothClass()))));
    }

    /**
     * The device type names the distance screen draws an icon for.
     */
    public static String deviceType(BluetoothClass bluetoothClass) {
        // No reported class gives "Unknown", the same result as an unlisted major class.
        if (bluetoothClass == null) return "Unknown";
        switch (bluetoothClass.getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.WEARABLE:
                return "Watch";
            case BluetoothClass.Device.Major.PHONE:
                return "Mobile";
            case BluetoothClass.Device.Major.COMPUTER:
                return "Laptop";
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                // Within audio/video, car audio is "Car" and the three listed head-worn or
                // hands-free classes are "Headphone". Every other audio/video class, such as a TV
                // or a microphone, falls to "Speaker".
                switch (bluetoothClass.getDeviceClass()) {
                    case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                        return "Car";
                    case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                    case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                    case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                        return "Headphone";
                    default:
                        return "Speaker";
                }
            default:
                return "Unknown";
        }
    }

    @Override
    public int getItemCount() {
        // Until devices is assigned, the count is 0, so no row is bound and the null list is never
        // read.
        return devices == null ? 0 : devices.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView nameView, addressView, distanceView;

        public Holder(View view) {
            super(view);
            nameView = view.findViewById(R.id.nameView);
            addressView = view.findViewById(R.id.addressView);
            distanceView = view.findViewById(R.id.distanceView);
        }
    }
}
