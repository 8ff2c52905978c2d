/*
 * Supplies the cover flow with one item view per image file name in the list it is given. getCount
 * and getItem read that list directly. getView inflates a new item view or reuses a recycled one,
 * then asks Glide to load the named file, through the asset manager, into it.
 */
package fr.solrivo.smartguide.widgetcontroller.coverflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.assets.glide.SMAFile;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a class used as an adapter for the cover flow
 */
public class CoverFlowAdapter extends BaseAdapter {
    private List<String> mFilenameList = new ArrayList<>(0);
    private Context mContext;
    private SMAAssetManager mAssetManager;

    /**
     * Constructor
     * @param context a given context
     * @param assetManager our asset manager
     * @param filenameList given images
     */
    public CoverFlowAdapter(Context context, SMAAssetManager assetManager, List<String> filenameList) {
        mContext = context;
        // The caller's list is kept by reference rather than copied, so changes made to it later
        // show up in the next getCount and getView calls.
        mFilenameList = filenameList;
        mAssetManager = assetManager;
    }

    @Override
    public int getCount() {
        return mFilenameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilenameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes whenever the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // initialize our variables
        ViewHolder holder;

        // A null convertView means there is no recycled view, so one is inflated and its ImageView
        // is stored in a holder set as the tag; reuse then skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_coverflow, null);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // configure image
        Glide.with(mContext)
                .load(new SMAFile(mFilenameList.get(position), mAssetManager))
                .into(holder.image);
        return convertView;
    }

    /**
     * A container for the views
     */
    static class ViewHolder {
        /**
         * Looked up once per inflated view and kept with it; Glide loads each new position's image
         * into this same view.
         */
        public ImageView image;
    }
}
