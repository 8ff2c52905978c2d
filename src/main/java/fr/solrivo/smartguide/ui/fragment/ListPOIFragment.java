package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

/*
 * ListPOIFragment lists the POIs of the tours given by the ViewController description.
 */
public class ListPOIFragment extends ListFragment{

    private String TAG = "POIListFragment";
    protected int cellType;
    protected List<Object> toursIdx;
    protected String PARAM_TOUR_IDX = "tourIdx";
    protected String PARAM_POSITION = "position";

    public static ListPOIFragment newInstance() {
        return new ListPOIFragment();
    }

    /*
     * The method getDataView handles the dataView required to feed the ListView.
     * In this implementation, it gets the tours list from the ViewControllerDescription,
     * then it builds a dataView for each title and for each POI of the tours.
     * It also gets the type of list cell we want to display.
     */
    @Override
    public List<SMADataView> getDataView() {
        List<SMADataView> dataview = new ArrayList<>();

        toursIdx = (List<Object>) viewController.getDescription(resourceString(R.string.list_tours));

        // Entries of list_tours are mixed. A String becomes a header row using cell layout 0. An
        // Integer is a tour index whose POIs follow in tour order.
        for (Object entry : toursIdx) {

            if(entry instanceof String){
                SMADataView data = new SMADataView(getCellLayout(0));
                data.setTitle((String) entry);
                dataview.add(data);
            }
            if (entry instanceof Integer) {
                Tour tour = appContent.getTour((Integer) entry);
                // Get the POI from the AppContent
                if (tour != null && tour.pois_idx != null) {

                    for (Integer poiIdx : tour.pois_idx) {
                        POI poi = appContent.getPOI(poiIdx);
                        if (poi != null) {
                            // The cell type is optional. When it is absent, cellType keeps its
                            // previous value, which is 0 on first use.
                            if (viewController.getDescription(resourceString(R.string.list_cell_type))!=null) {
                                cellType = (int) viewController.getDescription(resourceString(R.string.list_cell_type));
                            }
                            //Build the SMADataView of each elements of the list
                            SMADataView data = new SMADataView(getCellLayout(cellType));
                            data.setId(poi.idx);
                            data.setTitle(poi.getTitleCartel());
                            data.setSubtitle(poi.subtitle);
                            // An empty image name is used when the POI has no list photo.
                            data.setImage(poi.listPhoto()!=null?poi.listPhoto().filename:"");
                            // Each row carries the tour it was listed under. A POI in two listed
                            // tours gets two rows, and each one opens in its own tour.
                            data.setInt(PARAM_TOUR_IDX, (int)entry);
                            dataview.add(data);
                        }
                    }

                }
            }

        }

        return dataview;
    }

    // Click behavior overrides the parent ListFragment. When clicking on an element, it starts an activity
    // using the ViewController of the selected POI.
    @Override
    public void onItemClick(SMADataView data) {

        // Get the POI view controller related to the selected element
        // and put it as an argument for the BackNavBarActivity

        Bundle extras = new Bundle();

        // The row holds only the POI id and tour index, so the POI is fetched again from
        // appContent here.
        RestrictedTourPOI restrictedPOI = new RestrictedTourPOI(appContent.getPOI(data.getId()),data.getInt(PARAM_TOUR_IDX));
        extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(),restrictedPOI.title, restrictedPOI.player_type, restrictedPOI.tour_idx, restrictedPOI.idx));

        startActivitySmartGuide(BackNavBarActivity.class,extras);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is always pushed back to portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
