/*
 * Shows the caller's list of SMADataView rows through an inner adapter that reads the dataViews
 * field directly. initData picks the layout manager and installs the adapter; reloadData later
 * swaps the list and asks for a full rebind. Each row's layout resource id serves as its view
 * type, so rows are inflated from it and recycled only among rows with the same layout.
 */
package fr.solrivo.smartguide.ui.components.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list (one column) or grid (more columns) of SMADataView rows. Each row is inflated from its
 * resourceViewIdx and handed to the listener on every bind.
 */
public class SMAListView extends RecyclerView {

    /**
     * Refers to the list given to initData or reloadData, which the adapter reads on every call.
     */
    protected List<SMADataView> dataViews = new ArrayList<>();
    protected SMAListListener listener;

    public SMAListView(Context context) {
        super(context);
    }

    public SMAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMAListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initData(int columns, List<SMADataView> dataViews, SMAListListener listener) {
        this.dataViews = dataViews;
        this.listener = listener;
        // Any count of one or less, including zero or negative, gives a vertical list.
        if (columns > 1) {
            setLayoutManager(new GridLayoutManager(getContext(), columns));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        setAdapter(new DataViewAdapter());
    }

    /**
     * Replaces the rows; the columns and listener given to initData stay.
     */
    public void reloadData(List<SMADataView> dataViews) {
        this.dataViews = dataViews;
        // getAdapter is null before initData, so this must follow it.
        getAdapter().notifyDataSetChanged();
    }

    protected class DataViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return dataViews.get(position).resourceViewIdx;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // Anonymous because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The listener from initData must be non-null; it runs on every bind, recycled views
            // included.
            listener.onBindViewHolder(holder.itemView, dataViews.get(position));
        }

        @Override
        public int getItemCount() {
            return dataViews.size();
        }
    }
}
