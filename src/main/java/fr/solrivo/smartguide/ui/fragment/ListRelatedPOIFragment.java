package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

/*
 * ListRelatedPOIFragment lists the POIs given by the ViewController description.
 */
public class ListRelatedPOIFragment extends ListFragment {

    private String TAG = "RelatedPOIListFragment";
    protected int cellType;
    protected List<Integer> poisIdx;
    protected String PARAM_TOUR_IDX = "tourIdx";

    public static ListRelatedPOIFragment newInstance() {
        return new ListRelatedPOIFragment();
    }

    /*
     * The method getDataView handles the dataView required to feed the ListView.
     * In this implementation, it gets the POI list and the tour index from the ViewControllerDescription,
     * then it builds a dataView associated to the elements.
     * It also gets the type of list cell we want to display.
     */
    @Override
    public List<SMADataView> getDataView() {
        List<SMADataView> dataview = new ArrayList<SMADataView>();

        // poi_tour_idx is unboxed to int, so the description must hold it. Every row gets this
        // same tour index.
        int tourIdx = (int) viewController.getDescription(resourceString(R.string.poi_tour_idx));
        poisIdx = (List<Integer>) viewController.getDescription(resourceString(R.string.list_pois));

        // Row order follows list_pois. Indexes with no POI are skipped.
        for (Integer poiIdx : poisIdx) {
            POI poi = appContent.getPOI(poiIdx);
            if (poi != null) {
                if (viewController.getDescription(resourceString(R.string.list_cell_type)) != null) {
                    cellType = (int) viewController.getDescription(resourceString(R.string.list_cell_type));
                }
                //Build the SMADataView of each elements of the list
                    SMADataView data = new SMADataView(getCellLayout(cellType));
                    data.setId(poi.idx);
                    data.setTitle(poi.getTitleCartel());
                    data.setSubtitle(poi.subtitle);
                    data.setImage(poi.listPhoto() != null ? poi.listPhoto().filename : "");
                    data.setInt(PARAM_TOUR_IDX, tourIdx);
                    dataview.add(data);

            }
        }
        return dataview;
    }

    /**
     * Before the parent design runs, the view controller is replaced by one built from the class
     * style for the tag. If there is none for the tag, the style for the class name is used. If
     * neither exists, the current view controller is kept.
     */
    @Override
    protected void initDesign(String tag) {
        ClassStyleDescription classStyle = appStructure.getClassStyleDescription(tag);
        if (classStyle == null) {
            classStyle = appStructure.getClassStyleDescription(this.getClass().getName());
        }
        if (classStyle != null) {
            viewController = new ViewControllerDescription();
            // The new description shares the style's descriptions object rather than holding its
            // own copy.
            viewController.descriptions = classStyle.descriptions;
        }
        super.initDesign(tag);
    }

    // Click behavior overrides the parent ListFragment. When clicking on an element, it starts an activity
    // using the ViewController of the selected POI.
    @Override
    public void onItemClick(SMADataView data) {

        // Get the POI view controller related to the selected element
        // and put it as an argument for the BackNavBarActivity

        Bundle extras = new Bundle();

        // The POI is fetched again by id and opened within the tour index stored on the row.
        RestrictedTourPOI restrictedPOI = new RestrictedTourPOI(appContent.getPOI(data.getId()), data.getInt(PARAM_TOUR_IDX));
        extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), restrictedPOI.title, restrictedPOI.player_type, restrictedPOI.tour_idx, restrictedPOI.idx));

        startActivitySmartGuide(BackNavBarActivity.class, extras);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
