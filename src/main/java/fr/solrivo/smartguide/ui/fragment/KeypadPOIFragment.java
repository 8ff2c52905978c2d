/*
 * Matches a number typed on a keypad against the cartel numbers of the POIs in the tours listed
 * under the keypad tours description, and opens the matching POI. Each key press runs
 * onButtonClick, which searches every tour in order, shows the first match's title and enables OK,
 * or shows a no-match or no-input text and greys OK. Pressing OK runs onButtonOkClick, which
 * repeats the same search and starts BackNavBarActivity with a view controller built for the first
 * matching POI and its tour. A switch to landscape is turned back to portrait.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.fragment.base.KeypadFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class KeypadPOIFragment extends KeypadFragment {

    private String TAG = "KeypadPOIFragment";
    protected List<Integer> toursIdx;
    protected Button buttonOk;

    public static KeypadPOIFragment newInstance() {
        return new KeypadPOIFragment();
    }

    @Override
    protected void onButtonClick(String buttonText) {

        // Without a view controller there is no tour list, so the key press changes nothing, not
        // even the feedback text.
        if (viewController == null) return;

        // The tour list is read again on every key press, so the search follows the current
        // description rather than a kept copy.
        toursIdx = (List<Integer>) viewController.getDescription(resourceString(R.string.keypad_tours));
        List<Tour> tours = new ArrayList<>();
        for (int tourIdx : toursIdx) {
            tours.add(appContent.getTour(tourIdx));
        }
        buttonOk = (Button) view.findViewById(R.id.pad_ok);

        if (buttonText.length() > 0) {

            boolean found = false;
            for (Tour tour : tours) {
                if (tour.pois_idx == null) continue;
                for (int poiIdx : tour.pois_idx) {
                    POI poi = appContent.getPOI(poiIdx);
                    String comparableCardNumber = "";
                    if (poi != null && poi.cartel_number != null) {
                        comparableCardNumber = poi.cartel_number.replace(".", "");
                        comparableCardNumber = comparableCardNumber.replace(" ", "");
                    }
                    // Cartel numbers and input are compared as integers after dots and spaces are
                    // stripped, so a cartel "1.2" becomes 12 and matches a typed "12" or "012".
                    if (!found && poi != null && poi.cartel_number != null && !comparableCardNumber.isEmpty() && (Integer.parseInt(comparableCardNumber) == Integer.parseInt(String.valueOf(textInputView.getText())))) {
                        // If several POIs share a number, the feedback keeps the title of the
                        // first one in tour order, the POI that OK opens.
                        found = true;
                        textFeedbackView.setText(poi.title);
                    }
                }
            }

            // A match enables OK with the configured OK background; otherwise OK is disabled and
            // grey and the feedback shows the no-match text.
            if (found) {
                buttonOk.setEnabled(true);
                buttonOk.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON_OK, BACKGROUND_BUTTON_OK, assetManager));
            } else {
                buttonOk.setEnabled(false);
                textFeedbackView.setText(TEXT_NO_MATCH);
                buttonOk.setBackground(Utils.getIconStateList("#777777", "#777777", assetManager));
            }

        } else {
            // An empty buttonText counts as no input, whatever the input view holds.
            buttonOk.setEnabled(false);
            textFeedbackView.setText(TEXT_NO_INPUT);
            buttonOk.setBackgroundColor(Color.parseColor("#777777"));
        }

    }

    @Override
    protected void onButtonOkClick(String buttonText) {

        // The search repeats the one in onButtonClick, so the POI opened is the first match in
        // tour order, the same one whose title the feedback showed.
        toursIdx = (List<Integer>) viewController.getDescription(resourceString(R.string.keypad_tours));
        List<Tour> tours = new ArrayList<>();
        for (int tourIdx : toursIdx) {
            tours.add(appContent.getTour(tourIdx));
        }
        for (Tour tour : tours) {
            if (tour.pois_idx == null) continue;
            for (int poiIdx : tour.pois_idx) {
                POI poi = appContent.getPOI(poiIdx);
                String comparableCardNumber = "";
                if (poi != null && poi.cartel_number != null) {
                    comparableCardNumber = poi.cartel_number.replace(".", "");
                    comparableCardNumber = comparableCardNumber.replace(" ", "");
                }
                if (poi != null && poi.cartel_number != null && !comparableCardNumber.isEmpty() && (Integer.parseInt(comparableCardNumber) == Integer.parseInt(String.valueOf(textInputView.getText())))) {
                    Bundle extras = new Bundle();
                    // The POI is tied to the tour it was found in, so a POI listed in two tours
                    // opens under the first of them.
                    RestrictedTourPOI restrictedPOI = new RestrictedTourPOI(poi, tour.idx);
                    extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), restrictedPOI.title, restrictedPOI.player_type, restrictedPOI.tour_idx, restrictedPOI.idx));
                    startActivitySmartGuide(BackNavBarActivity.class, extras);
                    // Returning here keeps later matches from starting further activities.
                    return;
                }
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
