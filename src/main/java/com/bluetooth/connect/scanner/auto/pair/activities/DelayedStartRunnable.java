package com.bluetooth.connect.scanner.auto.pair.activities;


/**
 * Starts the distance screen's discovery once its delay has passed.
 */
public final class DelayedStartRunnable implements Runnable {
    /**
     * Holds the activity until the runnable runs or is removed from its handler.
     */
    public final BltDistanceDetailActivity activity;

    public DelayedStartRunnable(BltDistanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startDiscovery();
    }
}
