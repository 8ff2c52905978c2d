package fr.solrivo.smartguide.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;

import java.util.HashMap;

/**
 * A guide whose root action is POIPagerActivity, with four tours: 0 = [11 "7. Vase", 12 "Mona Lisa" (no cartel)],
 * both with a player image, and 1 = [13 "1.2. Statue", father of 11 and 12]; 11 is related to 12 and 13, 12 to 13.
 * Tour 2 has a null POI list, and tour 3 = [14 "Bench", null cartel number, father of 13, which has no image].
 */
public final class PoiGuide
{
    public static TestGuide open(String folder)
    {
        TestGuide guide = new TestGuide(folder);
        guide.json("app_structure.json", "{'title': 'Guide', 'action': 'POIPagerActivity', 'viewControllers': [],"
                + " 'viewControllerDescriptions': [], 'classStyleDescriptions': []}");
        guide.json("app_content.json", "{'tours': [{'idx': 0, 'pois_idx': [11, 12]}, {'idx': 1, 'pois_idx': [13]}, {'idx': 2, 'pois_idx': null}, {'idx': 3, 'pois_idx': [14]}],"
                + " 'pois': [{'idx': 11, 'cartel_number': '7', 'title': 'Vase', 'player_type': 0, 'medias_roles': [{'role': 15, 'media_idx': 1}], 'related_pois_idx': [12, 13]},"
                + " {'idx': 12, 'cartel_number': '', 'title': 'Mona Lisa', 'player_type': 0, 'medias_roles': [{'role': 15, 'media_idx': 1}], 'related_pois_idx': [13]},"
                + " {'idx': 13, 'cartel_number': '1.2', 'title': 'Statue', 'player_type': 4, 'related_pois_idx': [11, 12]},"
                + " {'idx': 14, 'cartel_number': null, 'title': 'Bench', 'player_type': 4, 'related_pois_idx': [13]}],"
                + " 'medias': [{'idx': 1, 'filename': 'photo.png', 'media_category': 1}], 'maps': []}");
        guide.open();
        return guide;
    }

    /** A view controller with the given action and description pairs (key, value, key, value...). */
    static ViewControllerDescription vc(String action, Object... pairs)
    {
        ViewControllerDescription description = new ViewControllerDescription();
        description.action = action;
        description.descriptions = new HashMap<>();
        description.descriptions.put("default_title", action);
        for (int i = 0; i < pairs.length; i += 2)
            description.descriptions.put((String) pairs[i], pairs[i + 1]);
        return description;
    }

    /** The RecyclerView with this id after a layout pass, so that its rows exist. */
    static <T extends RecyclerView> T laidOut(Activity activity, int id)
    {
        return TestGuide.laidOut(activity.<T>findViewById(id));
    }

    /** The view controller of the detail screen the activity opened. */
    static ViewControllerDescription opened(Activity activity)
    {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        return (ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }
}
