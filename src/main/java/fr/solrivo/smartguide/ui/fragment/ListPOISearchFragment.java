/*
 * Builds a searchable list from the tours description, whose entries are either strings, shown as
 * header cells with layout 0, or tour indexes, whose matching POIs follow as rows. The search
 * field of the base class calls getDataView with the typed text on each change, and a tapped row
 * is opened through its stored POI index and tour index. Headers stay in the list even when no POI
 * below them matches.
 */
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
 * ListPOISearchFragment lists the POIs of the tours given by the ViewController description,
 * filtered by the search field.
 */
public class ListPOISearchFragment extends ListSearchFragment {

    /**
     * Holds the last cell type read from the description; with none given it stays 0, the same
     * layout the headers use.
     */
    protected int cellType;
    protected List<Object> toursIdx;
    /**
     * Key under which getDataView stores each row's tour index and onItemClick reads it back.
     */
    protected String PARAM_TOUR_IDX = "tourIdx";

    @Override
    public void onItemClick(SMADataView data) {

        Bundle extras = new Bundle();

        // The row id is the POI index set in getDataView, and the stored tour index ties the
        // opened POI to the tour it was listed under.
        RestrictedTourPOI restrictedPOI = new RestrictedTourPOI(appContent.getPOI(data.getId()),data.getInt(PARAM_TOUR_IDX));
        extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(),restrictedPOI.title, restrictedPOI.player_type, restrictedPOI.tour_idx, restrictedPOI.idx));

        startActivitySmartGuide(BackNavBarActivity.class,extras);

    }

    @Override
    public List<SMADataView> getDataView(String constraint) {
        List<SMADataView> dataview = new ArrayList<>();

        toursIdx = (List<Object>) viewController.getDescription(resourceString(R.string.list_tours));

        for (Object entry : toursIdx) {

            // Headers are added without checking the constraint.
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
                        // The title match ignores case, so "mona" matches "Mona Lisa". The cartel
                        // number is matched as written, dots included: "12" matches "1.12" but not
                        // "1.2". A POI without cartel number matches by title only.
                        if (poi != null && (poi.title.toLowerCase().contains(constraint.toLowerCase())||(poi.cartel_number != null && poi.cartel_number.contains(constraint)))) {
                            if (viewController.getDescription(resourceString(R.string.list_cell_type))!=null) {
                                // The cell type is read for each matching POI, so all rows of one
                                // call share one layout.
                                cellType = (int) viewController.getDescription(resourceString(R.string.list_cell_type));
                            }
                            //Build the SMADataView of each elements of the list
                            SMADataView data = new SMADataView(getCellLayout(cellType));
                            data.setId(poi.idx);
                            data.setTitle(poi.getTitleCartel());
                            data.setSubtitle(poi.subtitle);
                            // A POI without a list photo gets an empty image name instead of null.
                            data.setImage(poi.listPhoto()!=null?poi.listPhoto().filename:"");
                            // The tour index comes from the same entry, so a POI shown under two
                            // tours keeps a separate tour index in each row.
                            data.setInt(PARAM_TOUR_IDX, (int)entry);
                            dataview.add(data);
                        }
                    }

                }
            }

        }

        return dataview;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
