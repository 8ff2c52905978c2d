package fr.solrivo.smartguide.ui.components.dialog;

import android.app.Dialog;

/**
 * Called once the dialog's layout is set, so the caller can find and wire its views.
 */
public interface SMADialogListener {

    void onCreate(Dialog dialog);
}
