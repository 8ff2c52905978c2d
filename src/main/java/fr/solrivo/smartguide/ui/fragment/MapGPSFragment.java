/*
 * Shows the map with a user pin placed from device location and turned by the compass. Once the
 * views are built, checkLocationPermission either starts doLocation or runs the permission request
 * flow, whose result again leads to doLocation or to a Snackbar. doLocation subscribes to GPS
 * updates, computes the calibration angle from the map's calibration points and places the pin at
 * the best last known fix. Location callbacks then place or move the pin, and orientation sensor
 * events, registered between onResume and onPause, rotate it by the compass heading minus that
 * angle.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.gps.GpsPoint;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Force portrait on configuration changed and manage permissions
 * </p>
 */
public class MapGPSFragment extends MapFragment implements LocationListener, SensorEventListener {

    /**
     * Log tag
     */
    private String TAG = "GPSMapFragment";

    /**
     * Permission identifiers
     */
    private int LOCATION_PERMISSION_ID = 0;



    /**
     * Location manager
     */
    protected LocationManager locationManager;

    /**
     * Sensor manager
     */
    protected SensorManager sensorManager;

    /**
     * List for calibration points
     */
    protected List<Map.CalibrationPoint> calibrationPoints;

    /**
     * Calibration angle
     */
    protected double angle;

    /**
     * Contain all bean colour and asset
     */
    protected ViewControllerDescription viewController;

    /**
     * Creates a new fragment instance.
     *
     * @return A new instance of fragment Map.
     */
    public static MapGPSFragment newInstance(){
        return new MapGPSFragment();
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();

        // The view controller holds the pin asset names read by the location callbacks, so it must
        // be read before checkLocationPermission can reach doLocation.
        Bundle extras = getArguments();
        if (extras != null) {
            viewController = (ViewControllerDescription) extras.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        checkLocationPermission();
    }

    /**
     * Derives the map's rotation from three calibration points, read in order: points sharing a
     * latitude give 0 or 180, points sharing a longitude give -90 or 90, and other cases use the
     * arctangent of the p1-p2 and p3-p2 distances. Any count other than three gives 0. Needs
     * calibrationPoints to be set before the call.
     */
    protected void getAngle(){

        if(calibrationPoints.size() == 3){
            Map.CalibrationPoint p1 = calibrationPoints.get(0);
            Map.CalibrationPoint p2 = calibrationPoints.get(1);
            Map.CalibrationPoint p3 = calibrationPoints.get(2);

            if(p1.lat == p2.lat)
                if(p1.lat > p3.lat)
                    angle = 0;
                else
                    angle = 180;
            else
                if(p1.lng == p2.lng)
                    if(p1.lng > p3.lng)
                        angle = -90;
                    else
                        angle = 90;
                else{
                    // ratio of the distances p1-p2 and p3-p2, converted from radians to degrees
                    double AB = Math.sqrt(Math.pow(p1.lat - p2.lat, 2) + Math.pow(p1.lng - p2.lng, 2));
                    double BC = Math.sqrt(Math.pow(p3.lat - p2.lat, 2) + Math.pow(p3.lng - p2.lng, 2));
                    angle = Math.atan(AB/BC) * 57.2958;

                    if(p1.lat < p2.lat) angle *= -1;
                }
        }
        else
            angle = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the orientation sensor, whose first value is the azimuth in degrees; sensorManager
        // comes from checkLocationPermission, which sets it before any permission branch.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the updates that doLocation asked for; a new view asks again.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");

        // The first fix places the pin, but only when the view controller names a pin asset; once
        // the pin exists, later fixes just move it. Both map calls take longitude before latitude.
        if(mapView.pinUser == null){
            if(viewController.getDescription(resourceString(R.string.map_user_pin)) != null) {
                GpsPoint userPoint = new GpsPoint(location.getLatitude(), location.getLongitude());
                String sourceName = (String) viewController.getDescription(resourceString(R.string.map_user_pin));
                mapView.setPinUser(userPoint.longitude, userPoint.latitude, assetManager.getDrawable(sourceName).density(density));
            }
        }
        else {
            GpsPoint p = new GpsPoint(location.getLatitude(), location.getLongitude());
            mapView.movePinUser(p.longitude, p.latitude);
       }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        try {
            // Places the pin from the network provider's last fix only if no pin exists yet and
            // both the pin asset and the pin colour are described. The two catches log and leave
            // the pin unplaced.
            if(mapView.pinUser == null) {
                if ((viewController.getDescription(resourceString(R.string.map_user_pin)) != null) && (viewController.getDescription(resourceString(R.string.map_color_user_pin)) != null) && locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    GpsPoint p = new GpsPoint(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude(),
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude());
                    String sourceName = (String) viewController.getDescription(resourceString(R.string.map_user_pin));
                    mapView.setPinUser(p.longitude, p.latitude, assetManager.getDrawable(sourceName).density(density));
                }
            }
        }
        catch (SecurityException e){
            Log.w(TAG, "Location permission not allowed by user");
        }
        catch (NullPointerException e){
            Log.w(TAG, "No system device for location");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Opens the system location settings so the user can turn the provider back on.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(mapView.pinUser != null) {
            // Example: an azimuth of 123.6 rounds to 124, and with a calibration angle of 35.26
            // the pin rotation becomes 88.74.
            float rounded_value = Math.round(event.values[0]);
            mapView.pinUser.setRotation(rounded_value - (float) angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Scans every enabled provider and keeps the fix with the smallest accuracy radius, meaning
     * the most precise one. Providers without a fix are skipped, and null comes back when none has
     * one.
     */
    private Location getLastKnownLocation(LocationManager locationManager) throws SecurityException{
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    private void doLocation() {
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Asks the GPS provider for updates at most every 2000 ms and only after a move of 10
            // m, delivered to onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);

            calibrationPoints = new ArrayList<>();
            // The calibration points must be in place before getAngle runs, because it reads their
            // count and coordinates.
            calibrationPoints = map.getCalibrationPoints();

            getAngle();

            if (viewController.getDescription(resourceString(R.string.map_user_pin)) != null) {
                if (getLastKnownLocation(locationManager) != null) {
                    // Places the pin immediately from the best cached fix, so the user sees a
                    // position before the first GPS update arrives.
                    GpsPoint origin = new GpsPoint(getLastKnownLocation(locationManager).getLatitude(), getLastKnownLocation(locationManager).getLongitude());

                    String sourceName = (String) viewController.getDescription(resourceString(R.string.map_user_pin));
                    mapView.setPinUser(origin.longitude, origin.latitude, assetManager.getDrawable(sourceName).density(density));
                }
            }

            sensorManager = (SensorManager)getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        }
        catch (SecurityException e) {
            Log.w(TAG, "Location permission not allowed by user");
        }
        catch (NullPointerException e) {
            Log.w(TAG, "No system device for location");
        }
    }

    /**
     * Check location permission before doLocation()
     */
    @TargetApi(23)
    private void checkLocationPermission(){
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);

        int hasLocationPermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        if(hasLocationPermission!= PackageManager.PERMISSION_GRANTED) {
            // Android reports no rationale both on the first request and after "don't ask again";
            // in both cases the system dialog is requested. Otherwise the user refused before, so
            // a Snackbar offers to ask again.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                askLocationPermission();
            else
                locationPermissionRefused();
        }
        else
            doLocation();
    }

    /**
     * Inform user that location permission are refused to go to settings
     */
    private void locationPermissionRefusedAndHide(){
        // Shown when the permission can no longer be requested from the app; its action opens this
        // app's details page in system settings, where the user can grant it by hand.
        Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).show();

        Log.w(TAG, "Location permission refused & hide");
    }

    /**
     * Asking for permission result
     *
     * @param requestCode requested code by application
     * @param permissions permissions
     * @param grantResults permissions request results
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == LOCATION_PERMISSION_ID){
            // An empty grantResults array, which Android returns when the request is interrupted,
            // counts as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                doLocation();
            }
            else {
                // No rationale right after a denial means the user chose "don't ask again", so
                // only the settings route remains; otherwise the retry Snackbar is shown.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                    locationPermissionRefusedAndHide();
                else
                    locationPermissionRefused();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Inform user that location permission are refused
     */
    private void locationPermissionRefused(){
        // Its action calls askLocationPermission again, whose answer returns through
        // onRequestPermissionsResult.
        Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.ANDROID_PERMISSION_LOCATION_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askLocationPermission();
                    }
                }).show();

        Log.w(TAG, "Location permission refused");
    }

    /**
     * Asking for permission
     */
    @TargetApi(23)
    private void askLocationPermission(){
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
    }

    /**
     * Force portrait on configuration changed
     * @param newConfig configuration new state
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any rotation to landscape is answered by requesting portrait again, which keeps the map
        // upright.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
