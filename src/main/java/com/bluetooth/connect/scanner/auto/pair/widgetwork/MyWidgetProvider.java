/*
 * Drives a home-screen widget whose label is a name stored per widget id. onUpdate rebuilds every
 * instance of this provider, fills in a missing name from a "current widget name" preference, and
 * attaches a click broadcast that carries the single widget id back to this provider. onReceive
 * handles that click: it turns Bluetooth on, reloads the bonded devices, flashes a connecting
 * label for 700 ms, and hands this provider to a ProfileServiceListener while requesting an A2DP
 * proxy. findDeviceByName is a static lookup of a bonded device by exact name.
 */
package com.bluetooth.connect.scanner.auto.pair.widgetwork;

import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Home-screen widget tied to a stored name. A tap enables Bluetooth, briefly shows a connecting
 * label, and requests an A2DP profile proxy; results arrive through ProfileServiceListener.
 */
public class MyWidgetProvider extends AppWidgetProvider {
    public BluetoothAdapter bluetoothAdapter;
    public PrefHelper prefs;
    /**
     * Refilled from the adapter's bonded set before the profile proxy is requested.
     */
    public ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>();
    public String widgetName = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.w("WidgetClass", "onReceive");
        if (intent.getAction() != null) {
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // -1 means the single-id extra is absent, as in ordinary update broadcasts, which
                // carry an id array instead; those are handled by super.onReceive and stop here.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                Log.d("WidgetClass", "clicked id" + appWidgetId);
                Log.w("PairWord", "Pair_Action");
                if (appWidgetId == -1) {
                    return;
                }
                PrefHelper appPreferences = PrefHelper.Companion.getInstance(context);
                widgetName = appPreferences.getWidgetName(appWidgetId);
                if (bluetoothAdapter == null) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }

                // Enabling the adapter or reading bonded devices can throw, for example without
                // Bluetooth permission. The message becomes part of an event name, so "need
                // permission" logs "widget_crash_eventneed_permission".
                try {
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                    // Clearing first keeps repeated taps on the same instance from piling up
                    // duplicate devices.
                    bondedDevices.clear();
                    bondedDevices.addAll(bluetoothAdapter.getBondedDevices());
                } catch (Exception ex) {
                    if (ex.getMessage() != null) {
                        String event = "widget_crash_event" + ex.getMessage().replace(" ", "_");
                        EventLogger.logEvent(context, event);
                    }
                }

                // A widget with no stored name gets no label change and no profile request.
                if (!TextUtils.isEmpty(widgetName)) {
                    long myLastClickTimePair = Calendar.getInstance().getTimeInMillis();
                    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                    views.setTextViewText(R.id.update, context.getString(R.string.connectingg));
                    // A partial update keeps the click intent that onUpdate set.
                    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);

                    // After 700 ms the label goes back to the widget name; any failure to update
                    // it is ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                views.setTextViewText(R.id.update, widgetName);
                                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
                            } catch (Exception e) {
                            }
                        }
                    }, 700);
                    ProfileServiceListener profileServiceListener = new ProfileServiceListener(this);
                    Log.d("PairWord", "requesst ");
                    // getProfileProxy returns at once, and the proxy is delivered later to the
                    // listener.
                    if (bluetoothAdapter != null) bluetoothAdapter.getProfileProxy(context, profileServiceListener, BluetoothProfile.A2DP);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.w("WidgetClass", "onUpdate");
        prefs = PrefHelper.Companion.getInstance(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            EventLogger.showToast(context, context.getString(R.string.this_device_not_support));
        } else {
            try {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
                bondedDevices.addAll(bluetoothAdapter.getBondedDevices());
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    String event = "widget_crash_event" + ex.getMessage().replace(" ", "_");
                    EventLogger.logEvent(context, event);
                }
            }
        }

        ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
        // The ids passed in are replaced by every id bound to this provider, so all instances are
        // rebuilt on each update.
        appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // The fallback name is saved under the widget id as its key, so widget 42 stores it
            // under "42".
            if (TextUtils.isEmpty(prefs.getWidgetName(appWidgetId))) {
                views.setTextViewText(R.id.update,
                        prefs.getPrefs().getString("getCurrentWidgetNameAA", ""));
                String widgetName = prefs.getPrefs().getString("getCurrentWidgetNameAA", "");
                prefs.getPrefs().edit().putString(String.valueOf(appWidgetId), widgetName).apply();
            } else {
                views.setTextViewText(R.id.update, prefs.getWidgetName(appWidgetId));
            }
            Intent clickIntent = new Intent(context, MyWidgetProvider.class);
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Using the widget id as the request code gives each instance its own PendingIntent.
            // Extras do not count when PendingIntents are matched, so with FLAG_UPDATE_CURRENT one
            // shared intent would take the extras of whichever widget updated last.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.layout, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Returns the first bonded device whose name matches, or null if none does.
     */
    public static BluetoothDevice findDeviceByName(BluetoothAdapter bluetoothAdapter, String deviceName) {

        // A null bonded set is treated as empty, which makes the method return null.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        if (bondedDevices == null)
            bondedDevices = new HashSet<BluetoothDevice>();

        for (BluetoothDevice bondedDevice : bondedDevices) {
            // The match is exact and case-sensitive, and deviceName must not be null. A device
            // with a null name simply does not match. When several devices match, the one returned
            // depends on the set's iteration order.
            if (deviceName.equals(bondedDevice.getName())) {
                Log.d("PairWord", String.format("Found device with name %s and address %s."
                        , bondedDevice.getName(), bondedDevice.getAddress()));
                return bondedDevice;
            }
        }

        Log.d("PairWord", String.format("Unable to find device with name %s."
                , deviceName));

        return null;
    }

}
