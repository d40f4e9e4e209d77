/*
 * Shows one Bluetooth device's signal strength and an estimated distance, and refreshes both while
 * discovery keeps running. onCreate fills the views from the launching intent's extras, including
 * the address to watch. It then registers scanReceiver for adapter-state and discovery events and
 * posts a delayed start. scanReceiver updates the values whenever an ACTION_FOUND matches that
 * address, and restarts discovery each time it finishes, so scanning loops until scanCancelled is
 * set. The stop button and onPause set that flag before cancelling; onResume clears it again only
 * when scanPaused shows the pause caused the stop.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import androidx.core.content.PermissionChecker;
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluetooth.connect.scanner.auto.pair.R;

import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import com.bluetooth.connect.scanner.auto.pair.extensions.AdsCallKt;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BltDistanceDetailActivity extends BaseActivity implements View.OnClickListener {
    public BluetoothAdapter bluetoothAdapter;
    public TextView deviceNameView, signalStrengthView, distanceView;
    public ImageView deviceIconView;
    public ProgressBar scanProgressBar;
    public ImageView refreshIcon, animIcon;
    public FrameLayout nativeAdFrame;

    public ObjectAnimator fadeAnimator;
    public PrefHelper appState;
    public String deviceAddress;
    /**
     * Set by the stop button and onPause, and cleared by refresh and onResume. While it is true,
     * the next DISCOVERY_FINISHED ends the loop instead of restarting discovery.
     */
    public boolean scanCancelled = false;
    /**
     * True only when onPause cancelled a running scan, so onResume restarts it while a scan the
     * user stopped stays stopped.
     */
    public boolean scanPaused = false;
    /**
     * Registered in onCreate only when BLUETOOTH_CONNECT is held or not needed, and unregistered
     * in onDestroy.
     */
    public final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // While BLUETOOTH_CONNECT is missing on API 31+, every event is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PermissionChecker.checkSelfPermission(BltDistanceDetailActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // Any exception raised while handling an event, including a null action here, is
                // caught and logged by the outer catch, so nothing escapes onReceive.
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (currentState) {
                            // Bluetooth turning on is only logged; it does not start discovery.
                            case BluetoothAdapter.STATE_ON:
                                Log.d("TAG", "Scanning process: STATE_ON");

                                break;
                        }
                        break;

                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        // A started scan shows the progress bar, hides the refresh icon and starts
                        // the fade animation again.
                        scanProgressBar.setVisibility(View.VISIBLE);
                        refreshIcon.setVisibility(View.GONE);
                        fadeAnimator.start();
                        Log.d("TAG", "Scanning process: ACTION_DISCOVERY_STARTED");
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        // Only results for the address from the launching extras update the
                        // screen; other devices are skipped.
                        if (deviceAddress.equals(device.getAddress())) {
                            // A result without an RSSI extra reads as Short.MIN_VALUE.
                            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                            // The distance is 10 raised to (-69 - rssi) / 20, in metres. For rssi
                            // -89 the exponent is (-69 + 89) / 20 = 1, so 10^1 gives 10.0 m. For
                            // -69 the exponent is 0, giving 1.0 m. For -59 it is -0.5, giving
                            // about 0.316 m.
                            float valueOfN = (-69 - rssi) / 20f;

                            try {
                                double calculatedDistance = Math.pow(10, valueOfN);

                                // The value is rounded to three decimals with HALF_EVEN. For the
                                // missing-RSSI value -32768 the exponent is 1634.95 and Math.pow
                                // returns Infinity. The BigDecimal constructor then throws
                                // NumberFormatException, and the inner catch leaves the views
                                // unchanged.
                                double distance = new BigDecimal(calculatedDistance).setScale(3, RoundingMode.HALF_EVEN).doubleValue();

                                // RSSI is shown as a bare number and the distance with an " m"
                                // suffix, for example "-89" and "10.0 m".
                                setViewValues(rssi + "", distance + " m");
                            } catch (Exception ignored) {
                            }

                        }
                        Log.d("TAG", "Scanning process: ACTION_FOUND");
                        break;

                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        // Unless the user stopped the scan or onPause did, discovery is started
                        // again
                        if (!scanCancelled) {
                            startDiscovery();
                        } else {
                            // After a stop the refresh icon returns, the progress bar hides, and
                            // the animation pauses at its current alpha.
                            refreshIcon.setVisibility(View.VISIBLE);
                            scanProgressBar.setVisibility(View.GONE);
                            fadeAnimator.pause();
                        }
                        break;
                }
            } catch (Exception e) {
                Log.d("TAG", "Scanning process: Exception " + e.getMessage());
                Log.d("TAG", "onReceive: ");
            }
        }
    };

    private void setViewValues(String signalStrengthValue, String distanceValue) {
        signalStrengthView.setText(signalStrengthValue);
        distanceView.setText(distanceValue);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBackPressed() {
        // A back press counts as a user action only when the preference enables that.
        if (appState.isBackPressCountEnabled()) {
            appState.setUserActionCounter(appState.getUserActionCounter() + 1);
        }
        super.onBackPressed();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appState = PrefHelper.Companion.getInstance(this);

        EventLogger.setAppLanguage(this, appState.getLanguage());

        setContentView(R.layout.activity_blt_distance_detail);

        EventLogger.logEvent(this, "blt_distance_detail_act");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        deviceNameView = findViewById(R.id.device_name_id);
        signalStrengthView = findViewById(R.id.signal_strength_value_id);
        distanceView = findViewById(R.id.distance_value_id);
        deviceIconView = findViewById(R.id.icon);
        scanProgressBar = findViewById(R.id.progress_bar_id);
        refreshIcon = findViewById(R.id.iv_refresh_id);

        animIcon = findViewById(R.id.iv_anim_id);

        nativeAdFrame = findViewById(R.id.native_frame_id);

        findViewById(R.id.stop_scan_btn_id).setOnClickListener(this);

        findViewById(R.id.iv_settings_id).setOnClickListener(this);

        refreshIcon.setOnClickListener(this);
        findViewById(R.id.back_press).setOnClickListener(this);

        // This animator fades animIcon's alpha between 0 and 1, reversing every
        // 1200 ms indefinitely. Discovery events start it again, and a user-stopped scan pauses
        // it.
        fadeAnimator = ObjectAnimator.ofFloat(animIcon, "alpha", 0.0f, 1.0f);
        fadeAnimator.setDuration(1200);
        fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeAnimator.start();

        // When native ads are enabled, one is loaded into nativeAdFrame. Otherwise the frame is
        // hidden only if the hide preference is set, and is left as laid out if not.
        if (appState.isNativeAdEnabled()) {
            AdsCallKt.showNativeAd(this, nativeAdFrame, true, false, false);
        } else {
            if (appState.isNativeAdHidden()) {
                nativeAdFrame.setVisibility(View.GONE);
            }
        }

        // All view values come from the launching intent; without extras the layout defaults stay
        // and deviceAddress remains null.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            deviceNameView.setText(extras.getString("deviceName", ""));
            signalStrengthView.setText(extras.getString("deviceDistanceInRssi", ""));
            distanceView.setText(extras.getString("deviceDistanceInMeter", ""));
            deviceAddress = extras.getString("bluetoothAddress", "");
            // The device type string picks the icon; a value matching none of these cases keeps
            // the layout's default image.
            switch (extras.getString("deviceType", "")) {
                case "Watch":
                    deviceIconView.setImageResource(R.drawable.ic_watch);
                    break;
                case "Mobile":
                    deviceIconView.setImageResource(R.drawable.ic_phone);
                    break;
                case "Headphone":
                    deviceIconView.setImageResource(R.drawable.ic_headphone);
                    break;
                case "Laptop":
                    deviceIconView.setImageResource(R.drawable.ic_latop);
                    break;
                case "Car":
                    deviceIconView.setImageResource(R.drawable.ic_car);
                    break;
                case "Speaker":
                    deviceIconView.setImageResource(R.drawable.ic_speaker);
                    break;
                case "Unknown":
                    deviceIconView.setImageResource(R.drawable.icon_generic_blt);
                    break;
            }
        }

        // Without BLUETOOTH_CONNECT on API 31+, the receiver is never registered and nothing is
        // scheduled, so the screen shows only the values from the extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // The receiver is registered before the delayed start is posted, so it is already
        // listening for the first scan's events.
        registerReceiver(scanReceiver, intentFilter);

        Handler handler = new Handler();
        // DelayedStartRunnable is posted with a 900 ms delay on a Handler created here on the main
        // thread.
        handler.postDelayed(new DelayedStartRunnable(this), 900);
    }

    /**
     * Asks the adapter to begin discovery. If that fails while a discovery is still running, the
     * running one is cancelled. Its DISCOVERY_FINISHED then reaches scanReceiver, which calls this
     * method again unless scanCancelled is set, so the request is retried.
     */
    @SuppressLint("MissingPermission")
    public final void startDiscovery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        if (!bluetoothAdapter.startDiscovery()) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.back_press) {
            onBackPressed();

        } else if (id == R.id.iv_refresh_id) {
            // Refresh clears the stop flag first, so when this scan finishes its
            // DISCOVERY_FINISHED event starts the next one.
            scanCancelled = false;
            startDiscovery();
        } else if (id == R.id.stop_scan_btn_id) {
            // The stop tap counts as a user action even when no scan ends up cancelled.
            appState.setUserActionCounter(appState.getUserActionCounter() + 1);
            if (bluetoothAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // The flag is set before cancelling, so the DISCOVERY_FINISHED that
                // cancelDiscovery causes restores the refresh icon instead of restarting
                // discovery.
                scanCancelled = true;
                bluetoothAdapter.cancelDiscovery();
            }
        } else if (id == R.id.iv_settings_id) {
            EventLogger.logEvent(this, "settings_image_click_from_btl_dis_det");
            // Opening settings also counts as a user action.
            appState.setUserActionCounter(appState.getUserActionCounter() + 1);
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        // unregisterReceiver throws when onCreate returned before registering, so that exception
        // is swallowed and super.onDestroy still runs.
        if (scanReceiver != null) {
            try {
                unregisterReceiver(scanReceiver);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPause() {
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    // super.onPause must still run on this early exit, or the framework throws for
                    // a missing super call.
                    super.onPause();
                    return;
                }
            }
            // Discovery is cancelled when the screen leaves the foreground. The receiver stays
            // registered, so scanCancelled is set first and the DISCOVERY_FINISHED that follows does
            // not restart it; onResume starts it again.
            if (bluetoothAdapter.isDiscovering()) {
                scanCancelled = true;
                scanPaused = true;
                bluetoothAdapter.cancelDiscovery();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A scan that onPause stopped goes on.
        if (scanPaused) {
            // Both flags are cleared before starting, so scanReceiver goes back to restarting
            // discovery whenever it finishes.
            scanPaused = false;
            scanCancelled = false;
            startDiscovery();
        }
    }
}
