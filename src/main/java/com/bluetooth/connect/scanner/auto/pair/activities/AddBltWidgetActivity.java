/*
 * Lets the user pick one of the phone's bonded Bluetooth devices and pin a home-screen widget for
 * it. onCreate chooses the path. Below API 26 the list is hidden. With no adapter a toast is
 * shown. Otherwise getPermissionState chooses between a settings dialog, a runtime permission
 * request, or loading the list. Once the permission and Bluetooth are both in place,
 * loadBondedDevices fills the RecyclerView; it is reached directly, through
 * onRequestPermissionsResult, or through onActivityResult after the enable prompt. List taps
 * arrive in onDeviceSelected, which sets selectedDevice, and the add button reads that field to
 * store the name and ask the launcher to pin the widget.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;

import androidx.core.content.PermissionChecker;
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.R;
import com.bluetooth.connect.scanner.auto.pair.widgetwork.MyWidgetProvider;

import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import com.bluetooth.connect.scanner.auto.pair.adapters.DeviceListAdapter;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Receives row selections from DeviceListAdapter and handles the back, add-widget and no-device
 * views through one shared click listener that switches on the view id.
 */
public class AddBltWidgetActivity extends BaseActivity implements DeviceListAdapter.DeviceSelectListener, View.OnClickListener {

    /**
     * Set only in onCreate's API 26+ branch, and null when the hardware reports no Bluetooth; the
     * permission and enable paths are entered only after that null check.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Backing list handed to DeviceListAdapter; loadBondedDevices appends the bonded set to it
     * each time it runs.
     */
    public ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    public RecyclerView recyclerView;
    public Button addWidgetButton;
    public TextView noDeviceText;
    /**
     * Last device reported by the list; it stays null until a row is chosen, and the add button
     * refuses to pin while it is null.
     */
    public BluetoothDevice selectedDevice;

    /**
     * Request code sent with both runtime permission requests in onCreate and matched in
     * onRequestPermissionsResult.
     */
    public int permissionRequestCode = 110;
    public PrefHelper appState;

    @SuppressLint("MissingPermission")
    @Override
    public void onBackPressed() {
        // A back press counts as a user action only when the preference enables that; the activity
        // then finishes as usual.
        if (appState.isBackPressCountEnabled()) {
            appState.setUserActionCounter(appState.getUserActionCounter() + 1);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.back_press) {
            onBackPressed();
        } else if (id == R.id.add_widget_btn_id) {

            // Without a selection nothing is stored or pinned, and the user only gets a toast.
            if (selectedDevice == null) {
                EventLogger.showToast(this, getString(R.string.please_select_device_to_add));
            } else {
                // The chosen device's name is saved under this preference key with apply(), which
                // writes asynchronously, before the pin request is sent.
                appState.getPrefs().edit().putString("getCurrentWidgetNameAA", selectedDevice.getName()).apply();
                // Pinning through AppWidgetManager needs API 26, so older systems get a
                // not-supported toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
                    ComponentName myProvider = new ComponentName(this, MyWidgetProvider.class);
                    Bundle extras = new Bundle();
                    // The extras bundle goes to the launcher as the new widget's options.
                    extras.putString("ggg", "ggg");
                    // If the launcher cannot pin widgets, the tap ends here with no message.
                    if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                        // When the pin succeeds, the system sends this broadcast to
                        // MyWidgetProvider. FLAG_IMMUTABLE keeps the intent unchanged and is
                        // required for PendingIntents on API 31 and later.
                        PendingIntent successCallback = PendingIntent.getBroadcast(this, 0 /* request code */, new Intent(this, MyWidgetProvider.class), PendingIntent.FLAG_IMMUTABLE);
                        appWidgetManager.requestPinAppWidget(myProvider, extras, successCallback);
                    }
                } else {
                    EventLogger.showToast(this, getString(R.string.device_widget_not_support));
                }
            }

        } else if (id == R.id.no_device_found_id) {
            // Tapping the empty-list text opens the scanner screen with a "scan" extra.
            startActivity(new Intent(this, BluetoothScannerActivity.class).putExtra("scan", "scan"));
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appState = PrefHelper.Companion.getInstance(this);

        EventLogger.setAppLanguage(this, appState.getLanguage());

        setContentView(R.layout.activity_blt_widgets);

        EventLogger.logEvent(this, "add_blt_widget_Act");

        recyclerView = findViewById(R.id.recycler_view_id);
        addWidgetButton = findViewById(R.id.add_widget_btn_id);
        noDeviceText = findViewById(R.id.no_device_found_id);
        addWidgetButton.setOnClickListener(this);
        noDeviceText.setOnClickListener(this);
        findViewById(R.id.back_press).setOnClickListener(this);

        // Below API 26 widgets cannot be pinned from here, so only the no-device text is shown and
        // the list and button are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            noDeviceText.setVisibility(View.VISIBLE);
            noDeviceText.setText(R.string.no_device_found);
            addWidgetButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                // Device does not support Bluetooth
                EventLogger.showToast(this, getString(R.string.this_device_not_support));
            } else {
                // "block" comes back both after a permanent refusal and before the permission was
                // ever requested, because the rationale check is false in both cases. So a first
                // launch also shows this dialog.
                if (getPermissionState().equals("block")) {
                    final Dialog dialogSettingPerm = new Dialog(this);
                    dialogSettingPerm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogSettingPerm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogSettingPerm.setContentView(R.layout.location_dailog);
                    dialogSettingPerm.show();
                    // setCancelable(false) keeps the dialog on screen until one of its two buttons
                    // handles it.
                    dialogSettingPerm.setCancelable(false);

                    TextView permTitle = dialogSettingPerm.findViewById(R.id.perm_title);
                    TextView permSubTitle = dialogSettingPerm.findViewById(R.id.perm_sub_title);

                    // On API 30 and later the title and message switch to the Bluetooth permission
                    // text; older versions keep the layout's own strings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        permTitle.setText(getString(R.string.blt_permission));
                        permSubTitle.setText(getString(R.string.blt_per_msg));
                    }

                    Button no = dialogSettingPerm.findViewById(R.id.no);
                    Button yes = dialogSettingPerm.findViewById(R.id.yes);

                    no.setOnClickListener(new DismissDialogListener(this, dialogSettingPerm));
                    yes.setOnClickListener(new DialogYesClickListener(this, dialogSettingPerm));

                } else if (getPermissionState().equals("denied")) {
                    // "denied" means a rationale is allowed, so a normal runtime request can still
                    // be made. The device list loads from onRequestPermissionsResult once the user
                    // grants it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On API 31+ the three Bluetooth permissions are requested together; when
                        // all three are already held, this branch does nothing.
                        if (checkSelfPermission(BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
                            //Granted
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADMIN}, permissionRequestCode);
                        }
                    } else {
                        // Below API 31 the check and request use the fine and coarse location
                        // permissions instead of the Bluetooth ones.
                        if (checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            //Granted
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, permissionRequestCode);
                        }
                    }
                } else {
                    // With permission in place, an enabled adapter loads the list at once.
                    // Otherwise the system enable prompt is shown, and onActivityResult loads the
                    // list when that prompt returns RESULT_OK under request code 1000.
                    if (bluetoothAdapter.isEnabled()) {
                        loadBondedDevices();
                    } else {
                        // Starting the enable prompt can throw SecurityException on API 31+
                        // without BLUETOOTH_CONNECT. That case gets a toast, and any other
                        // exception is dropped without a message.
                        try {
                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1000);
                        } catch (Exception e) {
                            if (e instanceof SecurityException) {
                                EventLogger.showToast(this, getString(R.string.please_grant_permission));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks one permission per platform level: BLUETOOTH_SCAN on API 31+, ACCESS_FINE_LOCATION
     * below. It returns "grant" if that permission is held, "denied" if it is not held and a
     * rationale should be shown, and "block" otherwise. For example, one refusal without "don't
     * ask again" gives "denied". The other permissions requested in onCreate do not affect the
     * result.
     */
    public final String getPermissionState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(this, BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, BLUETOOTH_SCAN)) {
                    return "denied";
                } else {
                    return "block";
                }
            }
        } else {
            if (PermissionChecker.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
                    return "denied";
                } else {
                    return "block";
                }
            }
        }
        return "grant";
    }

    /**
     * Fills the list from the adapter's bonded set. On API 31+ reading bonded devices needs
     * BLUETOOTH_CONNECT, so without it only a toast is shown. An empty set shows the no-device
     * text and leaves the RecyclerView without an adapter. Otherwise a new DeviceListAdapter is
     * built over foundDevices, with this activity as its selection listener.
     */
    @SuppressLint("MissingPermission")
    public final void loadBondedDevices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(this, BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            EventLogger.showToast(this, getString(R.string.please_grant_permission));
            return;
        }
        if (bluetoothAdapter.getBondedDevices().size() == 0) {
            noDeviceText.setVisibility(View.VISIBLE);
        } else {
            noDeviceText.setVisibility(View.GONE);
            foundDevices.addAll(bluetoothAdapter.getBondedDevices());
            DeviceListAdapter deviceListAdapter = new DeviceListAdapter(foundDevices, this);
            recyclerView.setAdapter(deviceListAdapter);
        }
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // A null device is ignored, so the earlier selection is kept.
        if (device != null) {
            selectedDevice = device;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted request goes on as onCreate does with the permissions in place.
        if (requestCode == permissionRequestCode && getPermissionState().equals("grant")) {
            // The result is judged by getPermissionState rather than by grantResults, so on API
            // 31+ only BLUETOOTH_SCAN decides whether loading goes on.
            if (bluetoothAdapter.isEnabled()) {
                loadBondedDevices();
            } else {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1000);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the enable prompt (request code 1000) loads the list; a
        // refusal leaves it empty.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                loadBondedDevices();
            }
        }
    }
}
