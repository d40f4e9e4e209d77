/*
 * Scans for nearby Bluetooth devices, lists the ones that match a chosen category, and pairs or
 * unpairs a device when its row button is tapped. onCreate registers bondStateReceiver, and
 * registers discoveryReceiver and starts discovery only when the connect permission allows it.
 * Discovery broadcasts open and close a scanning dialog and pass each found device through the
 * deviceFilter switch into both the local devices list and the adapter. Row taps return through
 * onPairButtonClick, which reads devices by adapter position, so the two lists must grow together.
 * Refresh clears both lists and scans again, onPause cancels a running scan, and onDestroy
 * unregisters both receivers.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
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
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;

import androidx.core.content.PermissionChecker;
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import com.bluetooth.connect.scanner.auto.pair.adapters.PairDeviceListAdapter;
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener;
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager;
import com.bluetooth.connect.scanner.auto.pair.extensions.AdsCallKt;

/**
 * Activity that scans for Bluetooth devices and lists them
 */
public class BluetoothFilterSearchActivity extends BaseActivity implements View.OnClickListener, PairDeviceListAdapter.DeviceClickListener {

    /**
     * Default adapter from onCreate; BluetoothAdapter.getDefaultAdapter returns null on hardware
     * without Bluetooth, which is why restartDiscovery and onPause check it before use.
     */
    public BluetoothAdapter bluetoothAdapter;
    public RecyclerView recyclerView;
    public PairDeviceListAdapter deviceAdapter;
    /**
     * Devices accepted in the current scan, in arrival order. Each add here is paired with
     * deviceAdapter.addDevice, so index i matches row i in the adapter; the contains check stops a
     * device reported several times by ACTION_FOUND from being listed twice.
     */
    public final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    public TextView noDeviceText, searchForButton;
    public FrameLayout nativeAdFrame;
    /**
     * Category key for the switch in discoveryReceiver; the default "all" accepts every found
     * device, and a value that matches no case accepts none.
     */
    public String deviceFilter = "all";
    public PrefHelper prefs;
    /**
     * Latest scanning dialog; showScanDialog replaces it each time discovery starts, and it stays
     * null until the first start broadcast arrives.
     */
    public Dialog scanDialog;
    /**
     * Registered in onCreate whatever the permission state, so onDestroy can always unregister it.
     */
    public final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                    // Toasts only for a finished pairing (BONDING to BONDED) or a removed pairing
                    // (BONDED to NONE); other changes, such as BONDING back to NONE after a failed
                    // pairing, show nothing but still refresh the list.
                    if (bondState == BluetoothDevice.BOND_BONDED && previousState == BluetoothDevice.BOND_BONDING) {
                        Toast.makeText(getApplicationContext(), getString(R.string.paired), Toast.LENGTH_SHORT).show();

                    } else if (bondState == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDED) {
                        Toast.makeText(getApplicationContext(), getString(R.string.unpaired), Toast.LENGTH_SHORT).show();

                    }
                    // Rebinds every row so the list redraws after any bond change, not just the
                    // two that toast.
                    deviceAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.d("TAG", "onReceive: ");
            }
        }
    };
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // On Android 12 (S) and above, reading device details needs BLUETOOTH_CONNECT;
                // without it every broadcast is dropped here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PermissionChecker.checkSelfPermission(BluetoothFilterSearchActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Adapter state changes are only logged, and only once the adapter is on;
                    // discovery is not restarted from this branch.
                    if (state != BluetoothAdapter.STATE_ON) {
                        return;
                    }
                    Log.d("TAG","Scanning process: STATE_ON");
                }
                else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    // A new non-cancelable dialog is built each time discovery starts, including
                    // scans started again by a refresh.
                    showScanDialog();
                    Log.d("TAG","Scanning process: ACTION_DISCOVERY_STARTED");
                }
                else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // scanDialog is still null if discovery finished before any start broadcast
                    // reached this receiver.
                    if (scanDialog !=null)
                        scanDialog.dismiss();

                    Log.d("TAG","Scanning process: ACTION_DISCOVERY_FINISHED");
                    // The empty message returns only when the scan ended with nothing accepted by
                    // the filter.
                    if (devices.size()==0){
                        noDeviceText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // A failure in this branch, for example a missing device extra, falls through
                    // to the catch below and only that broadcast is skipped.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BluetoothClass device_class = device.getBluetoothClass();
                    // The list is shown for any found device, even one the filter then rejects;
                    // the finish branch brings back the empty message if none was accepted.
                    noDeviceText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Each case compares the device's class code with the codes grouped under that
                    // category; for example, with "headphones" a device of class
                    // AUDIO_VIDEO_WEARABLE_HEADSET is added once, while a PHONE_SMART device is
                    // skipped.
                    switch (deviceFilter)
                    {
                        case "all":
                            if (!devices.contains(device)) {
                                devices.add(device);
                                deviceAdapter.addDevice(device);
                            }
                            break;
                        case "car":
                            if ((device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || device_class.getDeviceClass() == BluetoothClass.Device.TOY_VEHICLE) && !devices.contains(device)) {
                                devices.add(device);
                                deviceAdapter.addDevice(device);
                            }
                            break;
                        case "headphones":
                            if ((device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) && !devices.contains(device)) {
                                devices.add(device);
                                deviceAdapter.addDevice(device);
                            }
                            break;
                        case "watch":
                            if ((device_class.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH
                                    || device_class.getDeviceClass() == BluetoothClass.Device.WEARABLE_UNCATEGORIZED
                                    || device_class.getDeviceClass() == BluetoothClass.Device.WEARABLE_PAGER) && !devices.contains(device)) {
                                devices.add(device);
                                deviceAdapter.addDevice(device);
                            }
                            break;
                        // Besides computer classes, this group also takes video monitors and VCRs.
                        case "laptop":
                            if ((device_class.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP
                                    || device_class.getDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP
                                    || device_class.getDeviceClass() == BluetoothClass.Device.COMPUTER_WEARABLE
                                    || device_class.getDeviceClass() == BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA
                                    || device_class.getDeviceClass() == BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA
                                    || device_class.getDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED
                                    || device_class.getDeviceClass() == BluetoothClass.Device.COMPUTER_SERVER
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VCR) && !devices.contains(device)) {
                                devices.add(device);
                                deviceAdapter.addDevice(device);
                            }
                            break;
                        // AUDIO_VIDEO_UNCATEGORIZED is listed here, so audio/video devices with no
                        // finer sub-type count as speakers.
                        case "speaker":
                            if ((device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
                                    || device_class.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) && !devices.contains(device)) {
                                devices.add(device);
                                deviceAdapter.addDevice(device);
                            }
                            break;
                        case "mobile":
                            if ((device_class.getDeviceClass() == BluetoothClass.Device.PHONE_SMART
                                    || device_class.getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR
                                    || device_class.getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS
                                    || device_class.getDeviceClass() == BluetoothClass.Device.PHONE_ISDN
                                    || device_class.getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED) && !devices.contains(device)) {
                                devices.add(device);
                                deviceAdapter.addDevice(device);
                            }
                            break;
                    }
                    Log.d("TAG","Scanning process: ACTION_FOUND");
                }

            } catch (Exception e) {
                // Errors in one broadcast are logged and swallowed so later broadcasts are still
                // handled.
                Log.d("TAG","Scanning process: Exception " +e.getMessage());
                Log.d("TAG", "onReceive: ");
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_filter_search);
        prefs = PrefHelper.Companion.getInstance(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        recyclerView = findViewById(R.id.scan_recycler_view);
        noDeviceText = findViewById(R.id.no_device_found);
        searchForButton = findViewById(R.id.search_for_id);
        nativeAdFrame = findViewById(R.id.native_frame_id);

        //intiating views
        findViewById(R.id.back_press).setOnClickListener(this);
        findViewById(R.id.refresh_txt_id).setOnClickListener(this);
        searchForButton.setOnClickListener(this);

        //creating adapter object and initiating recyclerview
        deviceAdapter = new PairDeviceListAdapter(this);
        recyclerView.setAdapter(deviceAdapter);

        // The native ad is shown when enabled; otherwise the frame is removed only if ads are
        // marked hidden, and in any other case it stays as the layout defines it.
        if (prefs.isNativeAdEnabled()) {
            AdsCallKt.showNativeAd(this, nativeAdFrame, true, false, false);
        } else if (prefs.isNativeAdHidden()) {
            nativeAdFrame.setVisibility(View.GONE);
        }

        try {
            // The scan runs only when BLUETOOTH_CONNECT is granted or not required (below Android
            // 12); otherwise the screen opens without scanning. The receiver is registered before
            // startDiscovery so the DISCOVERY_STARTED broadcast is not missed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                EventLogger.logEvent(this, "detail_act_scan_screen_part");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                this.registerReceiver(discoveryReceiver, intentFilter);
                bluetoothAdapter.startDiscovery();
            }
        } catch (Exception e) {

        }

        //register bond state changed reciever
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered outside the permission check above, so bond changes are shown even when no
        // scan was started.
        registerReceiver(bondStateReceiver, filter2);

    }

    @Override
    public void onBackPressed() {
        // A system back press counts as a user action only when the counter is enabled; the
        // on-screen back button calls finish directly and skips this count.
        if (prefs.isBackPressCountEnabled()) {
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_press: {
                EventLogger.logEvent(this, "details_Act_back_press");
                finish();
                break;
            }
            case R.id.search_for_id: {
                EventLogger.logEvent(this, "search_for_click");
                PopupMenu popup = new PopupMenu(this, v);
                popup.inflate(R.menu.search_for_device_menu);
                popup.show();
                // Setting the listener after show still works, because both run on the UI thread
                // before the user can tap an item.
                popup.setOnMenuItemClickListener(new SearchMenuItemClickListener(this));
                break;
            }
            case R.id.refresh_txt_id: {
                EventLogger.logEvent(this, "refresh_scan_btn");
                // Builds a refresh confirmation dialog; the dialog is handed to each button
                // listener along with the activity so the listener can act on it.
                AlertDialog.Builder builderlang = new AlertDialog.Builder(this);
                LayoutInflater inflaterlang = LayoutInflater.from(this);
                View dialogViewlang = inflaterlang.inflate(R.layout.refresh_dialog, null);
                AlertDialog dialoglang = builderlang.create();
                dialoglang.setView(dialogViewlang);
                Button okayLangBtn = dialogViewlang.findViewById(R.id.okay_btn_id);
                Button cancel = dialogViewlang.findViewById(R.id.cancel_btn_id);
                ImageView closeBtn = dialogViewlang.findViewById(R.id.close_bottom_sheet_icon_id);
                cancel.setOnClickListener(new DismissDialogListener(this,dialoglang));
                closeBtn.setOnClickListener(new DismissDialogListener(this,dialoglang));
                okayLangBtn.setOnClickListener(new OkayClickListener(this,dialoglang));
                // Unlike the scan dialog, this one closes on back or on a touch outside.
                dialoglang.setCancelable(true);
                dialoglang.setCanceledOnTouchOutside(true);
                if (dialoglang.getWindow() != null) {
                    // A transparent window background lets the layout's own shape show instead of
                    // the default dialog frame.
                    dialoglang.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialoglang.show();
                break;
            }
        }
    }

    /**
     * Empties the adapter's list and the local devices list together so positions stay aligned,
     * then starts a new scan. Both lists are cleared even when the permission check returns early,
     * which leaves an empty list with no scan running.
     */
    public void restartDiscovery() {
        if (deviceAdapter.devices != null) {
            deviceAdapter.devices.clear();
            deviceAdapter.notifyDataSetChanged();
        }
        devices.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }


        if (bluetoothAdapter != null)
            bluetoothAdapter.startDiscovery();
    }

    @Override
    public void onPairButtonClick(int position) {
        // position is an adapter row; it maps straight onto devices because both lists are filled
        // in the same order.
        BluetoothDevice device = devices.get(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // A paired device is unpaired and any other device starts pairing; the call returns
        // without waiting, and the result is reported later through bondStateReceiver.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // Device is already paired, unpair it
            try {
                // removeBond is not part of the public BluetoothDevice API, so it is looked up by
                // reflection; a failure is only printed and nothing is shown to the user.
                device.getClass().getMethod("removeBond").invoke(device);
            } catch (Exception e) {
                e.printStackTrace();

            }
            EventLogger.logEvent(this,"unpaired_item_btn_click");
        } else {
            EventLogger.logEvent(this,"paired_item_btn_click");
            // Device is not paired, pair it
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);
            EventLogger.showToast(this,getString(R.string.pairing));
            try {
                // createBond is called the same way; failures are printed and no toast is shown
                // for them.
                device.getClass().getMethod("createBond").invoke(device);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregistered without a check because onCreate always registers it.
        unregisterReceiver(bondStateReceiver);
        if (discoveryReceiver != null) {
            try {
                // discoveryReceiver was never registered if the permission was missing, and
                // unregisterReceiver throws IllegalArgumentException for an unregistered receiver;
                // the catch absorbs that.
                unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops a running scan when the screen leaves the foreground; cancelDiscovery makes the
        // system send DISCOVERY_FINISHED, which closes the scan dialog.
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
            }
        }
        super.onPause();
    }

    /**
     * Builds the scanning dialog shown while discovery runs. It cannot be closed with back or by
     * touching outside it; its cancel text first shows an interstitial, then closes the dialog and
     * stops discovery.
     */
    public void showScanDialog() {
        //creating the non-cancelable scanning dialog
        scanDialog = new Dialog(this);
        scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        scanDialog.setContentView(R.layout.blt_scan_dialog);
        scanDialog.show();
        // setCancelable still applies when called after show, so back presses are ignored while
        // the scan runs.
        scanDialog.setCancelable(false);
        TextView cancelText = scanDialog.findViewById(R.id.cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InterstitialManager.INSTANCE.showInterstitial(BluetoothFilterSearchActivity.this, new InterstitialControllerListener() {
                    @Override
                    public void onAdResult(boolean b) {
                        // The counter is reset only when the interstitial reports true; the dialog
                        // closes either way.
                        if (b) {
                            prefs.setUserActionCounter(0);
                        }
                        scanDialog.dismiss();
                        // The dialog is dismissed before this check, so without the permission the
                        // dialog closes but discovery keeps running.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (PermissionChecker.checkSelfPermission(BluetoothFilterSearchActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                        }
                        // Cancelling sends DISCOVERY_FINISHED, so discoveryReceiver then runs its
                        // empty-list check.
                        bluetoothAdapter.cancelDiscovery();
                    }
                });


            }
        });


    }


}
