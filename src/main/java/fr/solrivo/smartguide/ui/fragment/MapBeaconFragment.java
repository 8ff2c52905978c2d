/*
 * Adds beacon tracking on top of the tour map: it subscribes to the session's beacon events and
 * overlays the tile layer of the current beacon. When a new beacon arrives, the current beacon
 * changes only after that beacon is sighted several times in a row. Repeated signals that count as
 * absence remove the tile and show every pin again. A Bluetooth flow runs once per process: check
 * the BLUETOOTH permission, request it or explain through a snackbar, then ask the system to
 * switch Bluetooth on. A receiver active between onStart and onStop drops the tile when Bluetooth
 * starts turning off.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.beacon.Beacon;
import fr.solrivo.smartguide.data.beacon.BeaconMapListener;
import fr.solrivo.smartguide.data.beacon.BeaconRegion;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

public class MapBeaconFragment extends MapFragment implements BeaconMapListener {

    private String TAG = "BeaconMapFragment";
    protected BeaconRegion beaconRegion;
    /**
     * currentBeacon is the beacon whose tile is shown, null when none. nextBeacon is the candidate
     * being counted toward a switch, and it is not cleared when currentBeacon is reset.
     */
    protected Beacon currentBeacon, nextBeacon;
    /**
     * Counts calls to noBeaconDetected. It is reset when it reaches its limit, or by any same-tour
     * in-region detection while a tile is shown.
     */
    protected int counterNoBeacon = 0;
    protected int counterChangeRegion = 0;
    /**
     * With these limits, the tile is dropped on the 20th counted absence. A new beacon takes over
     * on its 4th consecutive sighting: one to become nextBeacon, then three increments.
     */
    protected final int maxCounterNoBeacon = 20;
    protected final int maxCounterChangeRegion = 3;
    private BroadcastReceiver broadcastReceiver;

    // constant id requested permission
    private final int BLUETOOTH_PERMISSION_ID = 1;


    // enable bluetooth
    protected final int REQUEST_ENABLE_BT = 1;
    /**
     * Static, so it persists across fragment instances for the life of the process. It is set only
     * when the enable dialog is actually launched, so after that, new views skip the whole
     * permission and enable flow.
     */
    protected static boolean bluetoothAsked = false;

    // hide poi not detected
    protected boolean hidePoiNotDeteccted = false;

    // beacon tracking
    protected int beaconTracking = 1;

    // mode
    protected final int MODE_TILES = 1;
    protected final int MODE_TILES_AND_CALLOUT = 2;

    public static MapBeaconFragment newInstance() {
        return new MapBeaconFragment();
    }

    /**
     * Order matters here: initBeacons sets beaconRegion, which initMapMode reads, and
     * enableBluetooth builds the receiver that onStart registers. The parent's view setup runs
     * last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // subscribe to beacon listener
        initBeacons();

        // enable bluetooth if needed
        enableBluetooth();

        // init mode
        initMapMode();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same receiver instance is registered here and unregistered in onStop, so it only
        // reacts while the fragment is started.
        IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(broadcastReceiver, bluetoothIntentFilter);
        Log.e(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        // unsubscribe bluetooth state receiver
        getActivity().unregisterReceiver(broadcastReceiver);
        Log.e(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initBeacons subscribes again when the view is created again.
        MainApp.getSession(appSessionIdx).removeBeaconMapListener(this);
    }

    @Override
    public void onBeaconDetected(Beacon beacon, int type) {

        // Check if the beacon is in our region
        if (this.beaconRegion.beacons.contains(beacon)) {

            // Beacon belongs to another tour
            if (!beacon.tour_idx.equals(this.currentTour.idx)) {
                noBeaconDetected();
                return;
            }

            // No beacon discovered
            if (currentBeacon == null) {

                // Trigger change
                setNewTile(beacon);
                return;
            }

            // reset no beacon counter
            counterNoBeacon = 0;
            Log.e(TAG, "beacon discovered = " + beacon.minor + " / " + type);

            // New beacon ?
            if (currentBeacon != beacon) {

                // Trigger change if needed
                if (nextBeacon != beacon) {

                    // Reset counter region
                    counterChangeRegion = 0;

                    // Define next Beacon
                    nextBeacon = beacon;

                } else {

                    // Increment counter
                    counterChangeRegion++;
                    Log.e(TAG, "counter change region : " + counterChangeRegion);

                    // Trigger beacon definitly changed
                    if (counterChangeRegion == maxCounterChangeRegion) {
                        // The old tile and any pin filtering are cleared first; setNewTile then
                        // adds the new layer and filters pins again if hiding is on.
                        mapView.removeTilesView();
                        mapView.showAllPins();
                        setNewTile(beacon);
                    }
                }

            } else {
                // Reset counter region
                counterChangeRegion = 0;
            }

        }

    }

    public void noBeaconDetected() {
        Log.e(TAG, "No beacon detected");

        // Increment counter
        counterNoBeacon++;
        Log.e(TAG, "counter no beacon : " + counterNoBeacon);

        // Checking equality is enough because the counter goes back to zero inside this branch as
        // soon as it reaches the limit.
        if (counterNoBeacon == maxCounterNoBeacon) {

            // Reset current beacon
            currentBeacon = null;

            // Remove tile
            mapView.removeTilesView();

            // Show all pins
            mapView.showAllPins();

            // Reset no beacon counter
            counterNoBeacon = 0;
        }
    }

    /**
     * Result of the system enable dialog launched in askToEnableBluetooth. On cancel the tile is
     * removed, but the pins are left as they are and bluetoothAsked stays true.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {

                // Reset beacon
                currentBeacon = null;

                // Remove tile
                mapView.removeTilesView();
            }
        }
    }

    /**
     * Needs beaconRegion from initBeacons. It reads the view controller from the arguments itself
     * because it runs before the parent's onCreateView does.
     */
    public void initMapMode() {

        Bundle bundle = getArguments();
        if (bundle != null) {

            // get style panel description
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // update visual elements if needed
        if (viewController.getDescription(resourceString(R.string.map_beacon_tracking_mode)) != null) {
            // The description value is an Object cast to int, so it must hold an Integer.
            beaconTracking = (int) viewController.getDescription(resourceString(R.string.map_beacon_tracking_mode));
        }

        // hide or not not discovered pins
        if (beaconRegion.hide_poi_not_detected) {
            hidePoiNotDeteccted = true;
        }
    }


    /**
     * The tile name is the beacon's map_layer_name plus a fixed suffix; for example, layer "hall"
     * loads "hall_25_01.png".
     */
    public void setNewTile(Beacon beacon) {

        // Reset counter
        counterChangeRegion = 0;

        // Keep beacon in memory
        currentBeacon = beacon;

        // Add beacon map bitmap to tile view
        mapView.addTileView(assetManager.getDrawable(beacon.map_layer_name + "_25_01.png"));

        // Keep beacon in memory
        currentBeacon = beacon;

        // Show callout
        if (beaconTracking == MODE_TILES_AND_CALLOUT && beacon.pois_idx != null && beacon.pois_idx.size() != 0) {

            // Only the first POI index of the beacon gets a callout, placed at that POI's
            // map_x/map_y on the current tour's map. A POI with no point on that map gets none.
            POI poi = appContent.getPOI(beacon.pois_idx.get(0));
            if (poi != null) {

                // Get map point
                Map.MapPoint mapPoint = poi.mapPoint(currentTour.map_idx);
                if (mapPoint != null) {

                    // Define map x and y position
                    double[] mapPosition = {mapPoint.map_x, mapPoint.map_y};

                    mapView.showCallout(poi.idx, getActivity(), mapPosition, poi.getTitleCartel(), true);
                }
            }
        }

        // Hide pin not discovered
        if (hidePoiNotDeteccted)
            mapView.showSomePinsOnly(beacon.pois_idx);
    }


    public void initBeacons() {

        // Shares the session's region object; onBeaconDetected and initMapMode both read it.
        this.beaconRegion = this.appSession.beaconRegion;

        // Subscribe to beacon listener
        MainApp.getSession(appSessionIdx).addBeaconMapListener(this);
    }

    public void enableBluetooth() {

        // Built before the bluetoothAsked check, so onStart always has a receiver to register.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "onReceive");
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);

                    // Only STATE_TURNING_OFF is acted on. Other states, including the ERROR
                    // default for a missing extra, change nothing.
                    switch (state) {

                        case BluetoothAdapter.STATE_TURNING_OFF: {

                            // Remove tiles
                            mapView.removeTilesView();

                            // Show all pins
                            mapView.showAllPins();

                            // Remove current beacon
                            currentBeacon = null;
                        }
                        break;
                    }
                }
            }
        };

        // Nothing to do
        if (MapBeaconFragment.bluetoothAsked)
            return;

        checkBluetoothPermission();


    }

    private void askToEnableBluetooth() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), "Bluetooth not supported", Toast.LENGTH_SHORT).show();
            return;
        }
        // enable bluetooth
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            MapBeaconFragment.bluetoothAsked = true;
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case BLUETOOTH_PERMISSION_ID: {

                // wrong permission
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // Bluetooth permission has been denied
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH)) {
                        bluetoothPermissionRefusedAndHide();
                    } else {
                        bluetoothPermissionRefused();
                    }

                } else {

                    // Permission acceptation
                    askToEnableBluetooth();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void askBluetoothPermission() {
        requestPermissions(new String[]{Manifest.permission.BLUETOOTH},
                BLUETOOTH_PERMISSION_ID);
    }

    private void bluetoothPermissionRefusedAndHide() {
        // The action opens this app's system details settings through a package URI built from the
        // activity's package name.
        Snackbar.make(this.view, R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void bluetoothPermissionRefused() {
        // The retry action requests the permission again, and its answer returns to
        // onRequestPermissionsResult.
        Snackbar.make(this.view, R.string.ANDROID_PERMISSION_BLUETOOTH_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // ask permission
                        askBluetoothPermission();
                    }
                })
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkBluetoothPermission() {

        // we must check pemrission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {

            // Bluetooth permission has been denied
            if (!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH)) {
                askBluetoothPermission();
            } else {
                bluetoothPermissionRefused();
            }

        } else {

            // Permission acceptation
            askToEnableBluetooth();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation to landscape is answered by requesting portrait, the same as in the parent.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
