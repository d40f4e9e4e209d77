/*
 * Finds nearby Bluetooth devices by classic discovery and lists each one once, with its signal
 * strength (RSSI). onCreate registers discoveryReceiver only below Android 12 or when
 * BLUETOOTH_CONNECT is granted, always registers bondReceiver, and starts discovery.
 * discoveryReceiver switches the progress bar, the refresh button and the pulsing icon as
 * discovery starts and finishes, and it appends each new device to scanAdapter. Three lists are
 * kept in step: scannedDevices, foundDevices and the adapter's devices, and restartScan clears all
 * three before scanning again. When discovery cannot start, a dialog offers the location settings,
 * and enableLocationPending carries that choice into onResume, which then rescans or asks again.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;

import com.bluetooth.connect.scanner.auto.pair.adapters.ScanDeviceAdapter;
import com.bluetooth.connect.scanner.auto.pair.extensions.AdsCallKt;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import androidx.core.content.PermissionChecker;
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import com.bluetooth.connect.scanner.auto.pair.models.ScannedDevice;

public class BltDistanceScanActivity
        extends BaseActivity
        implements View.OnClickListener {

    public BluetoothAdapter bluetoothAdapter;


    public RecyclerView scanRecycler;
    public TextView noDeviceText;
    /**
     * Holds one ScannedDevice (device plus RSSI) per distinct device in the current scan; an empty
     * list when discovery finishes is what brings up the "no device" text.
     */
    public final ArrayList<ScannedDevice> scannedDevices = new ArrayList<>();
    /**
     * Raw devices checked with contains before anything is added, so a device reported several
     * times in one scan appears once and keeps its first RSSI.
     */
    public final ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    public ScanDeviceAdapter scanAdapter;
    public ImageView refreshButton, animatedIcon;
    public FrameLayout nativeAdFrame;
    public ProgressBar progressBar;
    /**
     * Pulses animatedIcon; started in onCreate and on each ACTION_DISCOVERY_STARTED, paused on
     * ACTION_DISCOVERY_FINISHED.
     */
    public ObjectAnimator fadeAnimator;
    public PrefHelper settings;
    /**
     * Set only when the user taps yes in the location dialog; onResume reads it and clears it
     * once.
     */
    public boolean enableLocationPending = false;

    @Override
    public void onBackPressed() {
        // A back press counts as a click only while isBackPressCountEnabled is true.
        if (settings.isBackPressCountEnabled()) settings.setUserActionCounter(
                settings.getUserActionCounter() + 1);
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded first because the theme is applied from them, and it has to be in
        // place before setContentView inflates the layout.
        settings = PrefHelper.Companion.getInstance(this);
        EventLogger.applyTheme(this, settings.getAppliedTheme());
        setContentView(R.layout.activity_blt_distance_scan);
        EventLogger.logEvent(this, "blt_distance_scan_act");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        scanRecycler = findViewById(R.id.scan_recycler_view);// for scanned devices
        noDeviceText = findViewById(R.id.no_device_found);// if no device found
        progressBar = findViewById(R.id.progress_bar_id);
        refreshButton = findViewById(R.id.iv_refresh_id); //for restart scan when complete
        animatedIcon = findViewById(R.id.iv_anim_id);//for scan animation
        nativeAdFrame = findViewById(R.id.native_frame_id);//native ad container
        refreshButton.setOnClickListener(this);
        findViewById(R.id.back_press).setOnClickListener(this);

        //init animation
        fadeAnimator = ObjectAnimator.ofFloat(animatedIcon, "alpha", 0f, 1f);
        fadeAnimator.setDuration(1200);
        fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeAnimator.start();

        // When neither ad flag is set, the frame keeps whatever visibility the layout gives it.
        if (settings.isNativeAdEnabled()) {
            AdsCallKt.showNativeAd(this, nativeAdFrame, true, false, false);
        } else if (settings.isNativeAdHidden()) {
            nativeAdFrame.setVisibility(View.GONE);
        }
        scanAdapter = new ScanDeviceAdapter(this);
        scanRecycler.setAdapter(scanAdapter);

        // Below Android 12 the permission test is skipped. Without BLUETOOTH_CONNECT on 12 and
        // later, no discovery receiver is registered and no scan starts, and the unregister call
        // in onDestroy then lands in its catch.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) || PermissionChecker.checkSelfPermission(
                this,
                android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(discoveryReceiver, filter);
            // getDefaultAdapter returns null on hardware without Bluetooth, and startDiscovery
            // needs a non-null adapter.
            if (bluetoothAdapter != null) startDiscovery();
        }


        // Registered whatever the permission state, matching the unconditional unregister in
        // onDestroy.
        registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * Does nothing when the GPS provider is already on. The dialog cannot be dismissed except
     * through its buttons: yes flags the pending return and opens location settings, and no just
     * closes it.
     */
    public final void showLocationDialog() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.gps_network_not_enabled))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(@NonNull final DialogInterface dialog, final int id) {
                            enableLocationPending = true;
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Redraws every row on any bond change, so rows that show bond state stay current. Exceptions
     * are logged and dropped.
     */
    public final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    int currentBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.ERROR);
                    int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            BluetoothDevice.ERROR);
                    scanAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.d("TAG", "onReceive: ");
            }
        }
    };

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_press) {
            // Goes through onBackPressed so the back button gets the same action counting as the
            // system back key.
            onBackPressed();
        } else if (i == R.id.iv_refresh_id) {
            restartScan();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bondReceiver);
        // The catch covers the case where onCreate skipped registration because the permission was
        // missing.
        if (discoveryReceiver != null) {
            try {
                unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops a running discovery while the screen is not in front. On Android 12 and later
        // without the permission, the adapter is left untouched and only the normal pause runs.
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.checkSelfPermission(this,
                        android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    super.onPause();
                    return;
                }
            }
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only after a trip to location settings. The flag is cleared first so that a yes in
        // a repeated dialog can set it again; a null LocationManager is treated as enabled and
        // rescans.
        if (enableLocationPending) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            enableLocationPending = false;
            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationDialog();
            } else restartScan();
        }
    }

    /**
     * Empties all three device lists and starts discovery again. The adapter is notified before
     * the permission check, so the list clears even when no scan can start; the "no device" text
     * is hidden again by the next ACTION_FOUND.
     */
    public void restartScan() {
        if (scanAdapter.devices != null) {
            scanAdapter.devices.clear();
            scanAdapter.notifyDataSetChanged();
        }
        scannedDevices.clear();
        foundDevices.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this,
                    android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // A null adapter means no scan, just the cleared list.
        if (bluetoothAdapter != null) startDiscovery();
    }


    /**
     * Callers must ensure bluetoothAdapter is non-null. A false result from startDiscovery means
     * the scan did not begin; any running discovery is then cancelled and the location dialog is
     * offered, which shows nothing if GPS is on.
     */
    public final void startDiscovery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this,
                    android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (!bluetoothAdapter.startDiscovery()) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            showLocationDialog();
        }
    }

    /**
     * Drives the scan UI and fills the list. The permission is checked again on every broadcast,
     * so broadcasts that arrive after it is revoked are ignored.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PermissionChecker.checkSelfPermission(
                            BltDistanceScanActivity.this,
                            Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                String action = intent.getAction();
                // Bluetooth turning on only logs here; it does not start a scan, and other states
                // return early.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state != BluetoothAdapter.STATE_ON) return;
                    else Log.d("TAG", "Scanning process: STATE_ON");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    // Shows the busy state and starts the icon pulse from the beginning.
                    progressBar.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    fadeAnimator.start();
                    Log.d("TAG", "Scanning process: ACTION_DISCOVERY_STARTED");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Pausing leaves the icon at its current alpha. Only the empty case changes
                    // the list visibility; a non-empty list stays as ACTION_FOUND left it.
                    progressBar.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                    fadeAnimator.pause();
                    Log.d("TAG", "Scanning process: ACTION_DISCOVERY_FINISHED");
                    if (scannedDevices.size() == 0) {
                        noDeviceText.setVisibility(View.VISIBLE);
                        scanRecycler.setVisibility(View.GONE);
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // When the extra is missing, the RSSI falls back to Short.MIN_VALUE (-32768).
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    ScannedDevice scannedDeviceInfo = new ScannedDevice(device, rssi);
                    // The visibility switch runs on every report, duplicates included, so any
                    // found device replaces the empty state.
                    noDeviceText.setVisibility(View.GONE);
                    scanRecycler.setVisibility(View.VISIBLE);
                    // For example, a third new device goes into all three lists and is inserted at
                    // adapter position 2; a repeat report of it is skipped here.
                    if (!foundDevices.contains(device)) {
                        scannedDevices.add(scannedDeviceInfo);
                        foundDevices.add(device);
                        // The adapter's list is created on the first find if it does not exist
                        // yet.
                        if (scanAdapter.devices == null) {
                            scanAdapter.devices = new ArrayList<>();
                        }
                        scanAdapter.devices.add(scannedDeviceInfo);
                        scanAdapter.notifyItemInserted(scanAdapter.devices.size() - 1);
                    }
                    Log.d("TAG", "Scanning process: ACTION_FOUND");
                }
            } catch (Exception e) {
                Log.d("TAG", "Scanning process: Exception " + e.getMessage());
                Log.d("TAG", "onReceive: ");
            }
        }
    };
}
