/*
 * Maps the popup's menu ids to lower-case filter keys on
 * BluetoothFilterSearchActivity.deviceFilter. It then sets the picker's text to the chosen item's
 * title and calls restartDiscovery. The key is written first, so it is already in place when the
 * new scan starts.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.bluetooth.connect.scanner.auto.pair.R;

/**
 * Applies the device type picked in the filter popup: the filter key, the label of the picker,
 * then a new scan.
 */
public final class SearchMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final BluetoothFilterSearchActivity activity;

    public SearchMenuItemClickListener(BluetoothFilterSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.filter_mobile) {
            activity.deviceFilter = "mobile";
        } else if (id == R.id.filter_headphones) {
            activity.deviceFilter = "headphones";
        } else if (id == R.id.filter_speaker) {
            activity.deviceFilter = "speaker";
        } else if (id == R.id.filter_laptop) {
            activity.deviceFilter = "laptop";
        } else if (id == R.id.filter_car) {
            activity.deviceFilter = "car";
        } else if (id == R.id.filter_watch) {
            activity.deviceFilter = "watch";
        } else {
            activity.deviceFilter = "all";
        }
        activity.searchForButton.setText(item.getTitle());
        activity.restartDiscovery();
        // Returning true marks the click as handled, so the popup does nothing more with it.
        return true;
    }
}
