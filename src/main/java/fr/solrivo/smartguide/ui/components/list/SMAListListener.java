package fr.solrivo.smartguide.ui.components.list;

import android.view.View;

/**
 * Binds a row view of an SMAListView to its SMADataView; called on every bind.
 */
public interface SMAListListener {

    void onBindViewHolder(View itemView, SMADataView data);
}
