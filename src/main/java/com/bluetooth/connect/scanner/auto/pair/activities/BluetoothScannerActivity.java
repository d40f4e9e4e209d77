/*
 * Scans for nearby Bluetooth devices with classic discovery, lists each one once, and lets the
 * user bond or unbond a device from its row. onCreate registers discoveryReceiver and starts
 * discovery only on Android versions below 12 or when BLUETOOTH_CONNECT is granted, then registers
 * bondStateReceiver in every case. discoveryReceiver appends each new device to both the devices
 * list and the adapter, so the row position the adapter passes back to onPairButtonClick indexes
 * the same device. Bonding results arrive later through bondStateReceiver, which shows a toast and
 * redraws the rows. onPause cancels a running discovery, and onDestroy unregisters both receivers.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.PermissionChecker;
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import com.bluetooth.connect.scanner.auto.pair.adapters.PairDeviceListAdapter;
import com.bluetooth.connect.scanner.auto.pair.extensions.AdsCallKt;

import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;

public class BluetoothScannerActivity extends BaseActivity implements View.OnClickListener, PairDeviceListAdapter.DeviceClickListener {
    /**
     * Found devices in arrival order; onPairButtonClick indexes this list by row position, so it has to
     * stay in step with the adapter's rows.
     */
    public final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Shown once any device is found; hidden again only when a scan ends with the devices list
     * still empty.
     */
    public RecyclerView recyclerView;
    public PairDeviceListAdapter deviceAdapter;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * devicesFoundText holds the count header written by updateDeviceCount; noDeviceText is the
     * empty-state label that swaps visibility with recyclerView.
     */
    public TextView noDeviceText, devicesFoundText;
    /**
     * Set in onCreate before any click can arrive; the back handlers and pairing clicks add to its
     * user action counter.
     */
    public PrefHelper prefs;
    public ProgressBar progressBar;
    /**
     * Registered in onCreate for ACTION_BOND_STATE_CHANGED only, so only bond changes of any
     * device reach it.
     */
    @SuppressLint("MissingPermission")
    public final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        // Both extras default to BluetoothDevice.ERROR, so a broadcast that lacks either one
        // matches neither toast branch but still redraws the rows.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                    // Only two transitions produce a toast: BONDING to BONDED gives "paired" and
                    // BONDED to NONE gives "unpaired". Others, such as BONDING to NONE, show
                    // nothing.
                    if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        Toast.makeText(getApplicationContext(), getString(R.string.paired), Toast.LENGTH_SHORT).show();
                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                        Toast.makeText(getApplicationContext(), getString(R.string.unpaired), Toast.LENGTH_SHORT).show();
                    }

                    // Runs for every bond change, whatever the transition, so rows can show the
                    // new bond state.
                    deviceAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any exception in the handler is dropped, leaving only this log line with no
                // detail.
                Log.d("TAG", "onReceive: ");
            }
        }
    };
    public FrameLayout nativeAdContainer;
    /**
     * Handles the four actions registered in onCreate. On Android 12 and later it drops every
     * broadcast while BLUETOOTH_CONNECT is not granted, including the ones that only change views.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Check if BLUETOOTH_CONNECT permission is granted
                    if (PermissionChecker.checkSelfPermission(BluetoothScannerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Adapter STATE_ON is only logged; discovery is not started again from here.
                    if (state == BluetoothAdapter.STATE_ON) {
                        Log.d("TAG", "Scanning process: STATE_ON");
                    }

                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    // The progress bar is visible from DISCOVERY_STARTED until DISCOVERY_FINISHED.
                    progressBar.setVisibility(View.VISIBLE);
                    Log.d("TAG", "Scanning process: ACTION_DISCOVERY_STARTED");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("TAG", "Scanning process: ACTION_DISCOVERY_FINISHED");

                    // The empty state appears only when a scan ends; if even one device was added,
                    // the list stays visible.
                    if (devices.size() == 0) {
                        noDeviceText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Every ACTION_FOUND shows the list, even when the device turns out to be a
                    // duplicate.
                    noDeviceText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // BluetoothDevice equality compares hardware addresses, so a device reported
                    // twice in one scan is added once. For example, after the third distinct
                    // device, updateDeviceCount receives 3 and a repeat of any of them changes
                    // nothing.
                    if (!devices.contains(device)) {
                        devices.add(device);
                        deviceAdapter.addDevice(device);
                        updateDeviceCount(devices.size());
                    }
                    Log.d("TAG", "Scanning process: ACTION_FOUND");

                }
            } catch (Exception e) {
                // Unlike the bond receiver, this one logs the exception message before dropping
                // it.
                Log.d("TAG", "Scanning process: Exception " + e.getMessage());
                Log.d("TAG", "onReceive: ");
            }
        }
    };

    /**
     * position comes from the adapter's row and is used as-is on devices. The bond call only
     * starts the process, and its outcome is reported later through bondStateReceiver. getMethod
     * finds public methods by name, and any failure to find or invoke them is printed and
     * otherwise ignored.
     */
    @Override
    public void onPairButtonClick(int position) {
        BluetoothDevice device = devices.get(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check if BLUETOOTH_CONNECT permission is granted
            if (PermissionChecker.checkSelfPermission(BluetoothScannerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Any state other than BONDED, including BONDING, leads to another createBond call. Only
        // this branch adds to the user action counter.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            EventLogger.logEvent(this, "paired_item_btn_click");
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);
            EventLogger.showToast(this, getString(R.string.pairing));
            try {
                device.getClass().getMethod("createBond").invoke(device);
            } catch (Exception e) {
                e.printStackTrace(); // Log exception for debugging
            }
        } else {
            EventLogger.logEvent(this, "unpaired_item_btn_click");
            try {
                device.getClass().getMethod("removeBond").invoke(device);
            } catch (Exception e) {
                e.printStackTrace(); // Log exception for debugging
            }
        }
    }

    /**
     * A system back press adds to the user action counter only when that preference is enabled,
     * then closes the screen normally.
     */
    @Override
    public void onBackPressed() {
        if (prefs.isBackPressCountEnabled()) {
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);
        }
        super.onBackPressed();
    }

    /**
     * A view has a single id, so at most one of the two separate checks matches. The toolbar back
     * button calls finish directly, so unlike onBackPressed it never adds to the counter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_press) {
            EventLogger.logEvent(this, "details_Act_back_press");
            finish();
        }if (id == R.id.refresh_txt_id) {
            EventLogger.logEvent(this, "refresh_scan_btn");
            AlertDialog.Builder bul = new AlertDialog.Builder(this);
            //get the layout inflater
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent, so the dialog owns the view through setView below.
            View popLay = inflater.inflate(R.layout.refresh_dialog, null);
            AlertDialog dialog1 = bul.create();

            dialog1.setView(popLay);
            Button okayBtn = popLay.findViewById(R.id.okay_btn_id);
            Button cancelBtn = popLay.findViewById(R.id.cancel_btn_id);
            ImageView close_btn = popLay.findViewById(R.id.close_bottom_sheet_icon_id);
            // The cancel button and the close icon get the same dismiss listener. The okay button
            // gets a different listener, built from this activity and the same dialog.
            cancelBtn.setOnClickListener(new DismissDialogListener(this, dialog1));
            close_btn.setOnClickListener(new DismissDialogListener(this, dialog1));
            okayBtn.setOnClickListener(new OkayDialogListener(this, dialog1));

            dialog1.setCancelable(true);
            dialog1.setCanceledOnTouchOutside(true);

            // A transparent window background lets only the inflated layout draw, without the
            // default dialog frame behind it.
            if (dialog1.getWindow() != null) {
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog1.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrefHelper.Companion.getInstance(this);
        // The stored theme is applied before setContentView, which is the order a theme needs to
        // reach the views inflated from the layout.
        EventLogger.applyTheme(this, prefs.getAppliedTheme());
        setContentView(R.layout.activity_blt_scan_devices);

        // getDefaultAdapter returns null on hardware without Bluetooth. In that case
        // startDiscovery throws inside the try below and the exception is swallowed.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        EventLogger.logEvent(this, "blt_scanner_act");
        recyclerView = findViewById(R.id.scan_recycler_view);
        noDeviceText = findViewById(R.id.no_device_found);
        nativeAdContainer = findViewById(R.id.native_frame_id);
        progressBar = findViewById(R.id.scan_progress_bar_id);
        devicesFoundText = findViewById(R.id.tv_devices_found_id);

        findViewById(R.id.back_press).setOnClickListener(this);
        findViewById(R.id.refresh_txt_id).setOnClickListener(this);
        deviceAdapter = new PairDeviceListAdapter(this);
        recyclerView.setAdapter(deviceAdapter);

        // The ad container is hidden only when native ads are off and the hidden flag is set. When
        // both flags are off, it stays in the layout with nothing shown in it.
        if (prefs.isNativeAdEnabled()) {
            AdsCallKt.showNativeAd(this, nativeAdContainer, true, false, false);
        } else  if (prefs.isNativeAdHidden()) {
            nativeAdContainer.setVisibility(View.GONE);
        }

        try {
            // Check if BLUETOOTH_CONNECT permission is granted
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                EventLogger.logEvent(this, "detail_act_scan_screen_part");
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(discoveryReceiver, filter);
                bluetoothAdapter.startDiscovery();
            }
        } catch (Exception e) {
        }
        // Registered outside the try and the permission check, so onDestroy can unregister it
        // unconditionally.
        registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * discoveryReceiver may never have been registered when the permission was missing.
     * Unregistering it then throws IllegalArgumentException, which is why only that call is
     * wrapped.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(bondStateReceiver);
        if (discoveryReceiver != null) {
            try {
                unregisterReceiver(discoveryReceiver);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stop discovery when the activity is paused

        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Check if BLUETOOTH_CONNECT permission is granted
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    super.onPause();
                    return;
                }
            }
            // Only an active discovery is cancelled. This also stops the progress bar through the
            // DISCOVERY_FINISHED broadcast, if that broadcast arrives while the receiver is still
            // registered.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
        super.onPause();
    }

    /**
     * A size of 0 shows the plain header. Any other size is joined directly to the devices_found
     * string, so 3 becomes "3" followed by that text, and any separating space has to come from
     * the resource.
     */
    public final void updateDeviceCount(int size) {
        if (size == 0) {
            devicesFoundText.setText(R.string.available_devices);
        } else {
            devicesFoundText.setText(size + getString(R.string.devices_found));
        }
    }
}
