/*
 * Tests KeypadPOIFragment. Digits pressed on the pad are matched against cartel numbers of POIs in
 * the tours listed under "keypad_tours". The feedback view shows the matched title, or a no-match
 * or no-input message. OK is enabled only while there is a match, and it opens that POI. The
 * @Before step opens the "keypad" guide and starts BackNavBarActivity with tours 0 and 1, and
 * press and text act on that activity.
 */
package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeypadPOIFragmentTest
{
    private BackNavBarActivity activity;

    @Before
    public void openKeypad()
    {
        activity = PoiGuide.open("keypad").start(BackNavBarActivity.class, PoiGuide.vc("KeypadPOIFragment", "keypad_tours", Arrays.asList(0, 1)));
    }

    @Test
    public void aCartelNumberShowsItsTitleAndOkOpensThePoi()
    {
        // Keys 1 then 2 match the POI titled Statue, which is idx 13 in tour 1, so OK turns on.
        press(R.id.pad_1, R.id.pad_2);
        assertEquals("Statue", text(R.id.pad_feedback));
        assertTrue(activity.findViewById(R.id.pad_ok).isEnabled());

        // The search passes "Mona Lisa", which has no cartel number, before it reaches "1.2".
        press(R.id.pad_ok);
        ViewControllerDescription poi = PoiGuide.opened(activity);
        assertEquals(1, poi.getDescription("poi_tour_idx"));
        assertEquals(13, poi.getDescription("poi_poi_idx"));
    }

    @Test
    public void noMatchAndNoInputKeepOkDisabled()
    {
        // A lone 9 matches no POI, so the no-match message shows and OK stays off.
        press(R.id.pad_9);
        assertEquals("9", text(R.id.pad_input));
        assertEquals(activity.getString(R.string.KEYPAD_NO_MATCH), text(R.id.pad_feedback));
        assertFalse(activity.findViewById(R.id.pad_ok).isEnabled());

        // Deleting the only digit empties the input and switches to the no-input message, and OK
        // stays disabled here too.
        press(R.id.pad_delete);
        assertEquals("", text(R.id.pad_input));
        assertEquals(activity.getString(R.string.KEYPAD_NO_INPUT), text(R.id.pad_feedback));
        assertFalse(activity.findViewById(R.id.pad_ok).isEnabled());
    }

    @Test
    public void aTourWithoutPoiListIsSkippedAndAKeypadWithoutViewControllerTakesDigits()
    {
        TestGuide guide = PoiGuide.open("keypad");
        // Tour 2 comes first in the list but has no POI list, so it is passed over and the match
        // still comes from tour 1.
        activity = guide.start(BackNavBarActivity.class, PoiGuide.vc("KeypadPOIFragment", "keypad_tours", Arrays.asList(2, 1)));
        press(R.id.pad_1, R.id.pad_2);
        assertEquals("Statue", text(R.id.pad_feedback));
        press(R.id.pad_ok);
        assertEquals(13, PoiGuide.opened(activity).getDescription("poi_poi_idx"));

        // Hosts the keypad in a plain Activity with arguments from extras(null), so it runs with
        // no view controller; commitNow builds its views at once, and a digit must still reach the
        // input.
        Activity host = Robolectric.setupActivity(Activity.class);
        KeypadPOIFragment keypad = new KeypadPOIFragment();
        keypad.setArguments(guide.extras(null));
        host.getFragmentManager().beginTransaction().add(android.R.id.content, keypad).commitNow();
        host.findViewById(R.id.pad_7).performClick();
        assertEquals("7", ((TextView) host.findViewById(R.id.pad_input)).getText().toString());
    }

    /**
     * Clicks each button id in the given order on the activity under test.
     */
    private void press(int... keys)
    {
        for (int key : keys)
            activity.findViewById(key).performClick();
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
