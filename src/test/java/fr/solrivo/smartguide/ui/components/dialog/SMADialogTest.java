package fr.solrivo.smartguide.ui.components.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMADialogTest {

    @Test
    public void showsItsLayoutWhoseViewsTheListenerFillsInOnCreate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Dialog[] created = new Dialog[1];

        SMADialog dialog = new SMADialog(activity)
                .cancelableOnTouchOutside(false)
                .setCustomlayout(android.R.layout.simple_list_item_1, new SMADialogListener() {
                    @Override
                    public void onCreate(Dialog dialog) {
                        created[0] = dialog;
                        ((TextView) dialog.findViewById(android.R.id.text1)).setText("Enable GPS?");
                    }
                });
        dialog.show();

        assertSame(dialog, created[0]);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("Enable GPS?", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());

        dialog.cancel();
        assertFalse(dialog.isShowing());
    }
}
