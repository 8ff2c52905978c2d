/*
 * Shows a tour's map as a zoomable tiled image with pins, in one of two modes. Without a
 * poi_poi_idx description it pins every POI of the tour. With one, it shows only that POI and
 * opens its callout. onCreateView inflates the layout, then initDesign sets mapView and the style
 * fields, then initContentViews resolves tour, map and media, sets up the map view and places
 * pins. Pin coordinates come from map_lng/map_lat when the map has exactly three calibration
 * points, and from map_x/map_y otherwise. Tapping a callout in all-pins mode opens a POI screen in
 * BackNavBarActivity.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qozix.tileview.widgets.ZoomPanLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;
import fr.solrivo.smartguide.ui.components.map.listener.BitmapProviderListener;
import fr.solrivo.smartguide.ui.components.map.listener.MapCalloutClickListener;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment {

    private String TAG = "MapFragment";

    // Views
    protected SMAMapView mapView;
    /**
     * Root view inflated in onCreateView. initDesign and initContentViews look up children in it,
     * and the beacon subclass anchors its snackbars on it.
     */
    protected View view;
    protected RelativeLayout background;

    // Design
    protected String BACKGROUND = "#FFFFFF";

    public Tour currentTour;

    protected Map map;
    protected Media mediaMap;
    protected List<Map.CalibrationPoint> calibrationPoints;


    // density
    int density;

    // Description view controller
    public int tourIdx;
    protected ViewControllerDescription viewController;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.view = inflater.inflate(R.layout.fragment_map_view, container, false);

        // Must run before initContentViews: it assigns mapView and fills BACKGROUND and the
        // callout style fields, which are used when the map view is set up.
        this.initDesign(this.getClass().getSimpleName());

        // Initialize content
        this.initContentViews();

        return view;
    }

    @Override
    protected void initContentViews() {

        Bundle bundle = getArguments();
        if (bundle != null) {

            // get style panel description
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // get media background view
        background = (RelativeLayout) view.findViewById(R.id.map_background);
        // Applied even when there is no view controller. It is the only setup done in that case,
        // since all map work below needs one.
        background.setBackgroundColor(Color.parseColor(BACKGROUND));

        if (viewController != null) {

            // update view controller media position from extra description
            tourIdx = (Integer) viewController.getDescription(resourceString(R.string.map_tour));

            // Get current tour
            currentTour = appContent.getTour(tourIdx);

            // Get Map
            map = appContent.getMap(currentTour.map_idx);

            // Get media map
            mediaMap = appContent.getMedia(map.media_role.media_idx);

            // retina support
            float dpi = Utils.getDp(getActivity());
            // Example: a value of 1.5 gives 1, exactly 2 gives 3, and 3 gives 5.
            if (dpi < 2) {
                density = 1;
            } else if (dpi == 2) {
                density = 3;
            } else {
                density = 5;
            }


            // Initialize mapView
            mapView = (SMAMapView) view.findViewById(R.id.map);
            // The bitmap provider loads every tile or image name through the asset manager. The
            // callout listener handles taps and supplies the disclosure icon.
            mapView.init(mediaMap.full_width, mediaMap.full_height, new BitmapProviderListener() {
                @Override
                public Drawable getDrawable(String name, Context context) {
                    return assetManager.getDrawable(name);
                }
            }, new MapCalloutClickListener() {

                @Override
                public void onCalloutClick(int poiIdx) {

                    // No need to push the view controller
                    if (viewController.getDescription(resourceString(R.string.poi_poi_idx)) == null) {

                        // Bundle argument
                        Bundle bundle = new Bundle();

                        POI poi = appContent.getPOI(poiIdx);
                        if (poi != null) {

                            // Binds the POI to tourIdx. Its title, player_type, tour_idx and idx
                            // build the POI screen description, which is passed in the bundle to
                            // BackNavBarActivity.
                            RestrictedTourPOI restrictedPoi = new RestrictedTourPOI(poi, tourIdx);

                            // push view controller on bundle
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                                    StructureManager.getPOIViewController(getActivity(), restrictedPoi.title, restrictedPoi.player_type,
                                            restrictedPoi.tour_idx, restrictedPoi.idx,
                                            true));

                            // start back nav bar
                            MapFragment.this.startActivitySmartGuide(BackNavBarActivity.class, bundle);
                        }
                    }
                }

                @Override
                public Drawable getCalloutDisclosureDrawable() {
                    return assetManager.getDrawable("map_disclosure.png").density(density);
                }
            });



            // The extension is chosen once by probing the first tile of level 100. For example,
            // filename "plan" checks "plan_100_01.png"; if it is absent, every level is loaded as
            // ".jpg".
            if (Utils.exists(mediaMap.filename + "_100_01.png", this.assetManager)) {
                mapView.addDetailLevels(mediaMap.filename, ".png");
            } else {
                mapView.addDetailLevels(mediaMap.filename, ".jpg");
            }
            // Zoom is limited to scales 0 through 3 and starts at 0, set further down.
            mapView.setScaleLimits(0, 3);

            this.appStructure.getClassStyleDescription(this.getClass().getName());

            if (viewController != null) {

                // Fill mode
                if (viewController.getDescription(resourceString(R.string.map_fill_mode)) != null) {
                    // 0 selects FIT and 1 selects FILL. Any other value leaves the map view's
                    // default minimum scale mode.
                    int fillMode = (int) viewController.getDescription(resourceString(R.string.map_fill_mode));
                    if (fillMode == 0)
                        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
                    else if (fillMode == 1)
                        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FILL);
                }

            } else {

                mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
            }

            mapView.setScale(0);

            calibrationPoints = new ArrayList<>();
            calibrationPoints = map.getCalibrationPoints();


            // Display all pins
            if (this.viewController.getDescription(resourceString(R.string.poi_poi_idx)) == null) {

                // Calibration is used only with exactly three points. The first and third give the
                // bounds in lng/lat, and the second is not read here.
                if (calibrationPoints != null && calibrationPoints.size() == 3) {

                    // get calibration data
                    Map.CalibrationPoint origin = calibrationPoints.get(0);
                    Map.CalibrationPoint destination = calibrationPoints.get(2);

                    // define bounds for calibration points
                    mapView.defineBounds(origin.lng, origin.lat, destination.lng, destination.lat);

                    // One pin per tour POI, labelled with getTitleCartel and tagged with the POI
                    // idx. POIs with no point on this tour's map are skipped.
                    for (int poiIdx : currentTour.pois_idx) {
                        POI poi = appContent.getPOI(poiIdx);

                        // Get map point
                        Map.MapPoint mapPoint = poi.mapPoint(this.currentTour.map_idx);
                        if (mapPoint != null)
                            mapView.addPin(mapPoint.map_lng,
                                    mapPoint.map_lat,
                                    assetManager.getDrawable("map_pin.png").density(density),
                                    poi.getTitleCartel(),
                                    poi.idx);


                    }
                } else {
                    // Without calibration the bounds span 0 to 1 on each axis, so map_x and map_y
                    // are placed in that space over the map image.
                    mapView.defineBounds(0, 0, 1, 1);

                    // Add all pins
                    for (int poiIdx : currentTour.pois_idx) {
                        POI poi = appContent.getPOI(poiIdx);

                        // Get map point
                        Map.MapPoint mapPoint = poi.mapPoint(this.currentTour.map_idx);
                        if (mapPoint != null)
                            mapView.addPin(mapPoint.map_x,
                                    mapPoint.map_y,
                                    assetManager.getDrawable("map_pin.png").density(density),
                                    poi.getTitleCartel(),
                                    poi.idx);
                    }
                }

            } else {

                // dislay poi only

                if (calibrationPoints != null && calibrationPoints.size() == 3) {

                    // get calibration data
                    Map.CalibrationPoint origin = calibrationPoints.get(0);
                    Map.CalibrationPoint destination = calibrationPoints.get(2);

                    // define bounds for calibration points
                    mapView.defineBounds(origin.lng, origin.lat, destination.lng, destination.lat);

                    // Recuperation du point de coordonnée pour le poi et le plan en paramètre
                    POI poi = appContent.getPOI((int) viewController.getDescription(resourceString(R.string.poi_poi_idx)));

                    // Récupération des coordonnées du point
                    Map.MapPoint mapPoint = poi.mapPoint(this.currentTour.map_idx);

                    if (mapPoint != null) {
                        // One array feeds both the pin and the callout, so they sit at the same
                        // point.
                        double[] mapPosition = {mapPoint.map_lng, mapPoint.map_lat};

                        mapView.addPin(mapPosition[0], mapPosition[1], assetManager.getDrawable("map_pin.png").density(density), poi.title, poi.idx);
                        mapView.showCallout((int) viewController.getDescription(resourceString(R.string.poi_poi_idx)), this.view.getContext(), mapPosition, poi.getTitleCartel(), false);
                    }


                } else {

                    mapView.defineBounds(0, 0, 1, 1);

                    // Recuperation du point de coordonnée pour le poi et le plan en paramètre
                    POI poi = appContent.getPOI((int) viewController.getDescription(resourceString(R.string.poi_poi_idx)));

                    // Récupération des coordonnées du point
                    Map.MapPoint mapPoint = poi.mapPoint(this.currentTour.map_idx);

                    if (mapPoint != null) {
                        double[] mapPosition = {mapPoint.map_x, mapPoint.map_y};

                        // Add pin
                        mapView.addPin(mapPosition[0], mapPosition[1], assetManager.getDrawable("map_pin.png").density(density), poi.title, poi.idx);

                        // Show callout
                        mapView.showCallout((int) viewController.getDescription(resourceString(R.string.poi_poi_idx)), this.view.getContext(), mapPosition, poi.getTitleCartel(), false);
                    }
                }
            }
        }
    }

    @Override
    protected void initDesign(String className) {

        // initialize maview if not yet
        if (this.mapView == null) {
            this.mapView = (SMAMapView) view.findViewById(R.id.map);
        }

        // gets and parses style
        ClassStyleDescription classStyle = this.appStructure.getClassStyleDescription(className);
        // onCreateView passes the simple class name, so this second lookup finds a style
        // registered under the full class name.
        if (classStyle == null)
            classStyle = this.appStructure.getClassStyleDescription(this.getClass().getName());

        if (classStyle != null) {

            if (classStyle.getDescription(resourceString(R.string.map_color_callout_bkg)) != null) {
                this.mapView.BACKGROUND_MAP_CALLOUT = (String) classStyle.getDescription(resourceString(R.string.map_color_callout_bkg));
            }
            if (classStyle.getDescription(resourceString(R.string.map_color_callout_text)) != null) {
                this.mapView.COLOR_MAP_CALLOUT_TEXT = (String) classStyle.getDescription(resourceString(R.string.map_color_callout_text));
            }
            if (classStyle.getDescription(resourceString(R.string.map_file_callout_disclosure)) != null) {
                this.mapView.FILE_MAP_CALLOUT_DISCLOSURE = (String) classStyle.getDescription(resourceString(R.string.map_file_callout_disclosure));
            }
        }

        // get style panel
        Bundle bun = getArguments();
        if (bun != null) {

            // get style panel description
            this.viewController = (ViewControllerDescription) bun.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // customize style
        if (this.viewController != null) {

            // update if needed
            if (this.viewController.getDescription(resourceString(R.string.media_bkg)) != null)
                this.BACKGROUND = (String) this.viewController.getDescription(resourceString(R.string.media_bkg));
            if (this.viewController != null) {
                if (this.viewController.getDescription(resourceString(R.string.map_color_callout_bkg)) != null) {
                    this.mapView.BACKGROUND_MAP_CALLOUT = (String) this.viewController.getDescription(resourceString(R.string.map_color_callout_bkg));
                }
                if (this.viewController.getDescription(resourceString(R.string.map_color_callout_text)) != null) {
                    this.mapView.COLOR_MAP_CALLOUT_TEXT = (String) this.viewController.getDescription(resourceString(R.string.map_color_callout_text));
                }
                if (this.viewController.getDescription(resourceString(R.string.map_file_callout_disclosure)) != null) {
                    this.mapView.FILE_MAP_CALLOUT_DISCLOSURE = (String) this.viewController.getDescription(resourceString(R.string.map_file_callout_disclosure));
                }
            }

        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation to landscape is reverted by requesting portrait orientation.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
