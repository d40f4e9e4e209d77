/*
 * Lists the Bluetooth devices passed in through the launching intent's "device.list" extra and
 * lets the user pair or unpair each one. onCreate copies that list into pairedAdapter and shows
 * the empty text when there is nothing to list. onPairButtonClick reads the device at the given
 * position from pairedDevices, whose order the adapter list copies, and calls createBond or
 * removeBond by reflection depending on its bond state. bondReceiver then toasts the outcome and
 * redraws the rows.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

import com.bluetooth.connect.scanner.auto.pair.adapters.PairDeviceListAdapter;
import com.bluetooth.connect.scanner.auto.pair.extensions.AdsCallKt;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import androidx.core.content.PermissionChecker;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;

public class BltPairedDevicesActivity
        extends BaseActivity
        implements View.OnClickListener, PairDeviceListAdapter.DeviceClickListener {

    public RecyclerView pairedRecycler;
    public TextView noDeviceText;
    /**
     * Replaced in onCreate by the intent's list; it becomes null if extras exist but lack the
     * "device.list" key.
     */
    public ArrayList<BluetoothDevice> pairedDevices = new ArrayList<>();
    public PairDeviceListAdapter pairedAdapter;
    public PrefHelper settings;
    public FrameLayout nativeAdFrame;

    @Override
    public void onPairButtonClick(int pos) {
        BluetoothDevice device = pairedDevices.get(pos);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // A bonded device is unpaired; any other state, including one still bonding, gets a
        // createBond call.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                // Reflection failures are only printed, and the unpair event is logged either way.
                Method removeBond = device.getClass().getMethod("removeBond");
                removeBond.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventLogger.logEvent(BltPairedDevicesActivity.this, "unpaired_item_btn_click");
        } else {

            EventLogger.logEvent(BltPairedDevicesActivity.this, "paired_item_btn_click");
            // Only pairing counts as a user action; unpairing does not.
            settings.setUserActionCounter(settings.getUserActionCounter() + 1);
            EventLogger.showToast(BltPairedDevicesActivity.this, getString(R.string.pairing));
            try {
                Method createBond = device.getClass().getMethod("createBond");
                createBond.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // A back press is counted only while isBackPressCountEnabled is true.
        if (settings.isBackPressCountEnabled()) settings.setUserActionCounter(
                settings.getUserActionCounter() + 1);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PrefHelper.Companion.getInstance(this);
        EventLogger.applyTheme(this, settings.getAppliedTheme());
        setContentView(R.layout.activity_blt_paired_devices);
        pairedRecycler = findViewById(R.id.paired_recycler_view);// for paired devices
        noDeviceText = findViewById(R.id.no_device_found);// if no device found

        if (getIntent().getExtras() != null) {
            // getParcelableArrayList returns null when the key is absent, which the null checks
            // below handle.
            pairedDevices = getIntent().getExtras().getParcelableArrayList("device.list");
        } else {
            noDeviceText.setVisibility(View.VISIBLE);
            pairedRecycler.setVisibility(View.GONE);
        }
        EventLogger.logEvent(this, "blt_paired_devices");
        nativeAdFrame = findViewById(R.id.native_frame_id);// native ad container
        findViewById(R.id.back_press).setOnClickListener(this);
        if (settings.isNativeAdEnabled()) {
            AdsCallKt.showNativeAd(this, nativeAdFrame, true, false, false);
        } else if (settings.isNativeAdHidden()) {
            nativeAdFrame.setVisibility(View.GONE);
        }
        // The adapter is created only after pairedDevices is settled, so it is filled once from
        // the final list.
        pairedAdapter = new PairDeviceListAdapter(this);
        pairedRecycler.setAdapter(pairedAdapter);
        if (pairedAdapter.devices == null) {
            pairedAdapter.devices = new ArrayList<>();
        }
        // Cleared before the copy so the adapter holds exactly the intent's devices in the same
        // order as pairedDevices.
        pairedAdapter.devices.clear();
        // This line is reached even when no extras exist, in which case pairedDevices is still the
        // empty list from its field. Extras without a "device.list" entry leave it null.
        if (pairedDevices != null) pairedAdapter.devices.addAll(pairedDevices);
        pairedAdapter.notifyDataSetChanged();

        // Covers both a null list and an empty one; the else branch above already handled missing
        // extras.
        if (pairedDevices == null || pairedDevices.size() == 0) {
            noDeviceText.setVisibility(View.VISIBLE);
            pairedRecycler.setVisibility(View.GONE);
        }
        // Paired with the unregister in onDestroy.
        registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * Toasts only two transitions: bonding to bonded shows "paired", and bonded to none shows
     * "unpaired". A failed pairing, bonding to none, gets no toast. Every bond change redraws all
     * rows.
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
                    if (currentBondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {
                        EventLogger.showToast(BltPairedDevicesActivity.this, getString(R.string.paired));
                    } else if (currentBondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                        EventLogger.showToast(BltPairedDevicesActivity.this, getString(R.string.unpaired));
                    }
                    pairedAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.d("TAG", "onReceive: ");
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_press) {
            EventLogger.logEvent(this, "details_Act_back_press");
            // Finishes directly instead of calling onBackPressed, so this button never adds to the
            // action counter and logs its own event.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Always registered in onCreate, so the unregister here needs no guard.
        unregisterReceiver(bondReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
