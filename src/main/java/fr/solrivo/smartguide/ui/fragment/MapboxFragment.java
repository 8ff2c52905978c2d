/*
 * Shows a tour's map in a Mapbox MapView with markers for the tour's POIs, or for one POI when the
 * view description names it, and centers the camera on the device location on request.
 * onCreateView inflates the layout, and initContentViews reads the ViewControllerDescription from
 * the arguments, adds a floating location button over the map and loads the map asynchronously.
 * The map callback stores mapboxMap, which the camera and location-layer methods depend on. The
 * location button drives a chain of permission check, GPS-provider check, engine and layer-plugin
 * setup, then a camera move to the last or first reported fix. Lifecycle callbacks forward to the
 * MapView and start or stop the engine's updates and the plugin.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineListener;
import com.mapbox.android.core.location.LocationEnginePriority;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerOptions;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.dialog.SMADialog;
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment is also the engine's listener and the permission manager's listener, so fix updates
 * and permission outcomes arrive at onLocationChanged and onPermissionResult here.
 */
public class MapboxFragment extends BaseFragment implements LocationEngineListener, PermissionsListener {

    /**
     * Created when enableLocationPlugin finds no permission, or on demand in
     * onRequestPermissionsResult; it routes the system result to onPermissionResult.
     */
    private PermissionsManager permissionsManager;

    /**
     * Assigned in initContentViews; most lifecycle forwards use it without a null check, so they
     * rely on onCreateView having run.
     */
    private MapView mapView;

    /**
     * Read from the arguments; its descriptions supply the tour index, an optional single POI
     * index and optional colors.
     */
    private ViewControllerDescription viewController;

    /**
     * Null until the first enableLocationPlugin call that finds permission granted; applyStyle
     * restyles it.
     */
    private LocationLayerPlugin locationPlugin;
    /**
     * Stays null until initializeLocationEngine runs; centerCameraOnPosition, applyStyle and the
     * lifecycle methods use null to tell that location was never set up.
     */
    private LocationEngine locationEngine;
    // marker position -> POI index, used to open the POI when its info window is clicked
    protected   HashMap<LatLng, Integer>    markerList = new HashMap<>();

    public final int    LOCATION_PERMISSION_ID = 1;

    private LinearLayout view;

    private Map     map;

    /**
     * Most recent fix, taken from the engine's last location or from the first update received.
     */
    private Location originLocation;
    private MarkerOptions positionMarker;
    /**
     * Set only inside the getMapAsync callback, so camera moves and plugin creation need the map
     * to have loaded first.
     */
    private MapboxMap   mapboxMap;
    private boolean     isLocated = false;
    /**
     * Marks that the location button started the request; onPermissionResult runs the GPS check
     * only when it is set, then clears it. The click handler sets it after centerCameraOnPosition
     * returns, which still comes before the asynchronous permission result.
     */
    private boolean     requestingLocation = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base call runs first; initContentViews must then run before mapView.onCreate,
        // because it is what finds mapView in the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        view = (LinearLayout) inflater.inflate(R.layout.fragment_mapbox, container, false);
        initContentViews();
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    protected void  initDesign(String className) {
    }

    /**
     * Shown when permission is denied; the snackbar action opens this app's system details page,
     * where the permission can be granted by hand.
     */
    private void    locationPermissionRefusedAndHide() {

        Snackbar.make(mapView, R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG).setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package-scheme URI points the details screen at this application.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            }}).show();
}

    /**
     * The first call builds the location engine, and each call activates it. The layer plugin is
     * created only once, with that engine. Without permission, a request is sent only on API
     * 23 and above; older versions get no prompt.
     */
    private void enableLocationPlugin() {
        if (PermissionsManager.areLocationPermissionsGranted(getActivity().getApplicationContext())) {
            initializeLocationEngine();
            if (locationPlugin == null) {
            locationPlugin = new LocationLayerPlugin(mapView, mapboxMap, locationEngine);
            }
            locationPlugin.setLocationLayerEnabled(true);
        } else {
            permissionsManager = new PermissionsManager(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void initializeLocationEngine() {
        if (locationEngine == null) {
            LocationEngineProvider locationEngineProvider = new LocationEngineProvider(getActivity().getApplicationContext());
            locationEngine = locationEngineProvider.obtainBestLocationEngineAvailable();
        }
        // Priority and activation are applied on every call, including for a reused engine.
        locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
        locationEngine.activate();

        Location lastLocation = locationEngine.getLastLocation();
        if (lastLocation != null) {
            originLocation = lastLocation;
            setCameraPosition(lastLocation);
        } else {
            locationEngine.addLocationEngineListener(this);
        }
    }

    /**
     * Handler for the location button. With permission it first shows the GPS dialog if needed,
     * then recenters on the engine's cached fix, doing nothing when there is none, or sets up
     * engine and plugin the first time. Without permission on API 23+ it asks, and the flow
     * continues in onPermissionResult.
     */
    private void centerCameraOnPosition() {
        if (PermissionsManager.areLocationPermissionsGranted(getActivity().getApplicationContext())) {
            checkLocationEnabled();

            if (locationEngine != null) {
                Location lastLocation = locationEngine.getLastLocation();
                if (lastLocation != null) {
                    setCameraPosition(lastLocation);
                }
            } else {
                enableLocationPlugin();
                // Permission is granted on this branch, so enableLocationPlugin has just created
                // locationPlugin, which applyStyle needs.
                applyStyle();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
    }

    private void setCameraPosition(Location location) {
        // Animates to zoom 13 whatever the current zoom is.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
    }

    /**
     * Only the GPS provider is tested, so network location being on does not suppress the dialog.
     * The dialog's settings button starts the location settings screen with request code 12, which
     * onActivityResult answers by retrying enableLocationPlugin.
     */
    private void    checkLocationEnabled() {

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // If the location service cannot be obtained, no dialog is shown.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            new SMADialog(getActivity()).cancelableOnTouchOutside(true).
                    setCustomlayout(R.layout.dialog_enable_gps, new SMADialogListener() {

                        @Override
                        public void onCreate(final Dialog dialog) {

                            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.GPS_ENABLE));
                            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(getString(R.string.GPS_ENABLE_DIALOG));

                            Button button = (Button) dialog.findViewById(R.id.button_ok);
                            button.setText(getString(R.string.ANDROID_SETTINGS));
                            button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(myIntent, 12);
                                    // The dialog closes right after the settings screen is
                                    // launched.
                                    dialog.cancel();
                                }
                            });

                            button = (Button) dialog.findViewById(R.id.button_cancel);
                            button.setText(getString(R.string.WORDING_CANCEL));
                            button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {dialog.cancel();}
                            });
                        }
                    }).show();
        }
    }

    @TargetApi(23)
    private void    checkLocationPermission() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                locationPermissionRefused();
            else
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else {checkLocationEnabled();}
    }

    private void    locationPermissionRefused() {

        Snackbar.make(mapView, R.string.ANDROID_PERMISSION_LOCATION_DENIED, Snackbar.LENGTH_LONG).setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);}
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionsManager == null) {
            permissionsManager = new PermissionsManager(this);
        }
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing until an engine exists, so the calls made when the map or its style loads have
     * no effect before the location button is used. The pin color must be a string
     * Color.parseColor accepts, such as "#RRGGBB"; otherwise it throws IllegalArgumentException.
     */
    protected void applyStyle() {

        if (locationEngine != null) {
            LocationLayerOptions.Builder options = LocationLayerOptions.builder(this.getActivity());

            // Alpha 00 makes the location marker's background fully transparent.
            options.backgroundTintColor(Color.parseColor("#00000000"));
            options.elevation(0);

            // When the pin color is given, it tints both the accuracy circle and the foreground
            // marker.
            if (viewController.descriptions.containsKey(resourceString(R.string.mapbox_color_user_location_pin))) {
                options.accuracyColor(Color.parseColor(viewController.getDescription(resourceString(R.string.mapbox_color_user_location_pin)).toString()));
                options.foregroundTintColor(Color.parseColor(viewController.getDescription(resourceString(R.string.mapbox_color_user_location_pin)).toString()));
            }
            LocationLayerOptions locationOptions = options.build();
            locationPlugin.applyStyle(locationOptions);
        }
}

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            enableLocationPlugin();
            if (requestingLocation) {
                checkLocationEnabled();
                requestingLocation = false;
            }
            applyStyle();
        } else {
            locationPermissionRefusedAndHide();
        }
    }

    @Override
    public void onConnected() {
        // Updates start only once the engine reports it is connected; they then feed
        // onLocationChanged.
        locationEngine.requestLocationUpdates();
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            originLocation = location;
            setCameraPosition(location);
            locationEngine.removeLocationEngineListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the code used when opening GPS settings; the result code is ignored, so returning
        // from settings always retries setup even if GPS stays off.
        if (requestCode == 12) {
            enableLocationPlugin();
        }
    }

    /**
     * On first creation onCreateView has not run yet, so mapView is still null and this call is
     * skipped; onCreateView makes it once mapView is found.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onStart() {
        super.onStart();
        // On the first start no engine exists yet. Updates resume here only after the location
        // button or the permission path has created one.
        if (locationEngine != null) {
            locationEngine.requestLocationUpdates();
            locationEngine.addLocationEngineListener(this);
        }
        if (locationPlugin != null) {
            locationPlugin.onStart();
        }
        mapView.onStart();
    }

    @Override
    public void onStop() {
        // Mirrors onStart: stops engine updates and the plugin before the map view stops.
        super.onStop();
        if (locationEngine != null) {
            locationEngine.removeLocationEngineListener(this);
            locationEngine.removeLocationUpdates();
        }
        if (locationPlugin != null) {
            locationPlugin.onStop();
        }
        mapView.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationEngine != null) {
            locationEngine.removeLocationEngineListener(this);
            locationEngine.deactivate();
        }
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationEngine != null) {
            locationEngine.deactivate();
        }
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) { }

    @Override
    protected void  initContentViews() {

        // The arguments must hold the view description with a map_tour entry; viewController is
        // used below without a null check.
        Bundle  bundle = getArguments();

        if (bundle != null && bundle.containsKey("MapboxMapOptions")) {

            MapboxMapOptions mapboxMapOptions = bundle.getParcelable("MapboxMapOptions");
        }

        if (bundle != null)
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        // The stored value is cast to int, so it must be an Integer.
        int tour_idx = (int) viewController.getDescription(resourceString(R.string.map_tour));
        final Tour tour = appContent.getTour(tour_idx);

        FloatingActionButton mapFab = new FloatingActionButton(getActivity());
        RelativeLayout layout = new RelativeLayout(getActivity());
        // The button sits in the bottom-right corner of the overlay.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The margin is eight times the rounded Utils.getDp value; for example 2.75 rounds to 3
        // and gives 24 px on every side.
        int padding = (Math.round(Utils.getDp(getActivity())))  * 8;
        layoutParams.setMargins(padding, padding, padding, padding);
        mapFab.setLayoutParams(layoutParams);
        // The fragment's own color wins; otherwise it falls back to the first description
        // registered for this fragment class in the app structure, and that path sets only the
        // tint.
        if (viewController.getDescription(resourceString(R.string.mapbox_color_location_icon)) != null){
            mapFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) viewController.getDescription(resourceString(R.string.mapbox_color_location_icon)))));
            mapFab.setBackgroundColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.mapbox_color_location_icon))));
        } else {
            List<ViewControllerDescription> viewList = appStructure.searchForViewControllerList("fr.solrivo.smartguide.ui.fragment.MapboxFragment");
            if (viewList != null && viewList.size() > 0 && viewList.get(0).getDescription(resourceString(R.string.mapbox_color_location_icon)) != null) {
                mapFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) viewList.get(0).getDescription(resourceString(R.string.mapbox_color_location_icon)))));
            }
        }

        mapFab.setImageDrawable(assetManager.getDrawable("location_icon.png"));

        layout.addView(mapFab);

        // The flag is set after centerCameraOnPosition returns, which is still before any
        // asynchronous permission result arrives.
        mapFab.setOnClickListener((View v) -> {
            centerCameraOnPosition();
            requestingLocation = true;
        });
        mapFab.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_MAP_LOCATION));

        // map

        mapView = (MapView) view.findViewById(R.id.mapbox_mapview);

        // Adding the overlay as a child of the MapView keeps the button floating over the map.
        mapView.addView(layout);

        // Runs once the map is ready; until then mapboxMap is null and location-driven camera
        // moves cannot happen.
        mapView.getMapAsync(mapboxMap -> {
            map = appContent.getMap(tour.map_idx);
            this.mapboxMap = mapboxMap;

            // A zoom of -1 or a missing start location leaves the camera at its initial position.
            if (map.getStartLocation() != null && map.getStartZoom() != -1) {
                mapboxMap.setCameraPosition(new CameraPosition.Builder().target(map.getStartLocation()).zoom(map.getStartZoom()).build());
            }

            // Only in tour mode, with no single POI index, does a tap open the POI screen; in
            // single-POI mode taps do nothing here. The POI is found through markerList by marker
            // position, so two POIs at the same coordinates share one key and the later one wins.
            // Returning false leaves the map's default click handling in place.
            this.mapboxMap.setOnInfoWindowClickListener(marker -> {
                if (viewController.getDescription(resourceString(R.string.poi_poi_idx)) == null) {

                    Bundle poiBundle = new Bundle();

                    POI poi = appContent.getPOI((int) markerList.get(marker.getPosition()));

                    if (poi != null) {

                        // The POI is wrapped with the tour index, and the wrapper's fields build
                        // the view description passed to BackNavBarActivity.
                        RestrictedTourPOI restrictedPoi = new RestrictedTourPOI(poi, tour_idx);

                        poiBundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                                StructureManager.getPOIViewController(getActivity(), restrictedPoi.title, restrictedPoi.player_type, restrictedPoi.tour_idx, restrictedPoi.idx, true));
                        startActivitySmartGuide(BackNavBarActivity.class, poiBundle);

                    }
                }
                return false;
            });

            IconFactory factory = IconFactory.getInstance(getActivity());
            UiSettings settings = this.mapboxMap.getUiSettings();
            // The map's logo and attribution are hidden.
            settings.setLogoEnabled(false);
            settings.setAttributionEnabled(false);
            if (map.getUrlMapboxSkinning() != null) {
                // When a custom style URL is set, applyStyle runs again on the UI thread after the
                // style loads.
                mapboxMap.setStyleUrl(map.getUrlMapboxSkinning(), style -> getActivity().runOnUiThread(() -> applyStyle()));
            }

            // No single POI index means tour mode, with every tour POI shown; otherwise only the
            // named POI is shown and focused.
            if (viewController.getDescription(resourceString(R.string.poi_poi_idx)) == null) {

                if (tour.pois_idx != null) {
                    for (int idx : tour.pois_idx) {
                        POI poi = appContent.getPOI(idx);
                        Map.MapPoint poiMap = poi.mapPoint(tour.map_idx);
                        // A POI with no point on this tour's map gets no marker.
                        if (poiMap == null)
                            continue;
                        Icon icon;
                        // A pin media index of 0 selects the bundled default pin; any other index
                        // loads the media's xhdpi PNG, from external private storage when
                        // isTwoStep is set and from assets otherwise.
                        if (poiMap.pin_media_idx == 0) {
                            icon = factory.fromAsset("map_pin.png");
                        } else {
                            Media media = appContent.getMedia(poiMap.pin_media_idx);
                            if (MainApp.getInstance().isTwoStep)
                                icon = factory.fromPath(assetManager.getAbsoluteUrl(assetManager.getExternalPrivateStorageSuffix() + assetManager.getExtensionDirectory() + "xhdpi/" + media.filename + ".png"));
                            else
                                icon = factory.fromAsset("xhdpi/" + media.filename + ".png");

                        }
                        // Every pin is rescaled to 64 by 64 pixels without filtering, whatever its
                        // source size.
                        icon = factory.fromBitmap(Bitmap.createScaledBitmap(icon.getBitmap(), 64, 64, false));
                        LatLng latLng = new LatLng(poiMap.map_lat, poiMap.map_lng);
                        // In tour mode the snippet is the title followed by four spaces and a ">".
                        this.mapboxMap.addMarker(new MarkerOptions().position(latLng).snippet(poi.getTitleCartel() + "    >").icon(icon));
                        // Records position to POI index so the info-window listener can resolve
                        // the marker.
                        markerList.put(latLng, idx);
                    }
                }
            } else {
                // Single-POI mode: the named POI must exist, since poi.mapPoint is called without
                // a null check.
                int poi_idx = (int) viewController.getDescription(resourceString(R.string.poi_poi_idx));
                POI poi = appContent.getPOI(poi_idx);
                Map.MapPoint poiMap = poi.mapPoint(tour.map_idx);
                if (poiMap != null) {
                    LatLng latLng = new LatLng(poiMap.map_lat, poiMap.map_lng);
                    Icon icon;
                    if (poiMap.pin_media_idx == 0) {
                        icon = factory.fromAsset("map_pin.png");
                    } else {
                        Media media = appContent.getMedia(poiMap.pin_media_idx);
                        if (MainApp.getInstance().isTwoStep)
                            icon = factory.fromPath(assetManager.getAbsoluteUrl(assetManager.getExternalPrivateStorageSuffix() + assetManager.getExtensionDirectory() + "xhdpi/" + media.filename + ".png"));
                        else
                            icon = factory.fromAsset("xhdpi/" + media.filename + ".png");
                    }
                    icon = factory.fromBitmap(Bitmap.createScaledBitmap(icon.getBitmap(), 64, 64, false));
                    Marker marker = this.mapboxMap.addMarker(new MarkerOptions().position(latLng).snippet(poi.getTitleCartel()).icon(icon));
                    // Selecting the marker shows its info window at once, and the camera then
                    // centers on it at the map's start zoom.
                    this.mapboxMap.selectMarker(marker);
                    markerList.put(latLng, poi_idx);
                    this.mapboxMap.setCameraPosition(new CameraPosition.Builder().target(latLng).zoom(map.getStartZoom()).build());
                }
            }
            // Styles the location layer if an engine already exists from an earlier location
            // request.
            applyStyle();
        });
    }
}
