package fr.solrivo.smartguide.ui.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * An untitled dialog showing a given layout. The window itself is transparent, so the layout's own
 * background is what shows.
 */
public class SMADialog extends Dialog {

    public SMADialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public SMADialog cancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Sets the layout, then lets the listener find and wire its views.
     */
    public SMADialog setCustomlayout(int layout, SMADialogListener listener) {
        setContentView(layout);
        listener.onCreate(this);
        return this;
    }
}
