/*
 * Stand-in for the Bluetooth beacon SDK's BeaconManager (that SDK is not served). It scans
 * nothing by itself: the beacons that a Bluetooth scan would see are handed to
 * BeaconManager.onBeaconsScanned, which reports them on the main thread to every manager ranging
 * a region that contains them.
 */
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
    private static final List<BeaconManager> RANGING = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RangingListener rangingListener;
    private Region rangedRegion;

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public BeaconManager(Context context) {
    }

    /**
     * Scan period and wait between two scans while the app is in the background: this stand-in
     * scans nothing by itself, so there is nothing to time.
     */
    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    /**
     * The callback runs on the main thread once the scanning service is ready.
     */
    public void connect(final ServiceReadyCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startRanging(Region region) {
        rangedRegion = region;
        synchronized (RANGING) {
            if (!RANGING.contains(this)) {
                RANGING.add(this);
            }
        }
    }

    /**
     * One scan's result: each ranging manager's listener gets the beacons of its region (possibly
     * none), on the main thread.
     */
    public static void onBeaconsScanned(final List<Beacon> beacons) {
        final List<BeaconManager> managers;
        synchronized (RANGING) {
            managers = new ArrayList<>(RANGING);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (BeaconManager manager : managers) {
                    List<Beacon> inRegion = new ArrayList<>();
                    for (Beacon beacon : beacons) {
                        if (manager.rangedRegion.contains(beacon)) {
                            inRegion.add(beacon);
                        }
                    }
                    if (manager.rangingListener != null) {
                        manager.rangingListener.onBeaconsDiscovered(manager.rangedRegion, inRegion);
                    }
                }
            }
        });
    }
}
