/*
 * Renders spinner rows as styled views: getView hands each closed-spinner row to getCustomView,
 * which shows the title with a tinted on/off caret, while getDropDownView builds each open-list
 * row, using a separate layout with a tinted validate icon for the row at currentPosition. Colours
 * are hex strings parsed with Color.parseColor and the font is an asset name, all read from the
 * public fields each time a row is built. The context must be an AppCompatActivity, because its
 * layout inflater is taken by cast.
 */
package fr.solrivo.smartguide.widgetcontroller.text.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter <String> {

    private Context context;
    private int resourceMain;
    private List<String> titles;
    private int resourceDropdown;
    private int resourceDropdownSelected;
    /**
     * Defaults to 0, so the first entry shows the selected layout in the drop-down until
     * setCurrentPosition is called.
     */
    private int currentPosition;
    public SMAAssetManager assetManager;

    /**
     * An empty string keeps the layout's own typeface; any other value is passed to the asset
     * manager as a font name.
     */
    public String TITLE_FONT = "";
    /**
     * Each colour must be a string Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB"; an
     * invalid one throws IllegalArgumentException when a row is built.
     */
    public String COLOR_TITLE = "#FFFFFF";
    public String COLOR_DROP_DOWN_TITLE = "#FFFFFF";
    public String COLOR_DROP_DOWN_BACKGROUND = "#000000";
    public String COLOR_DIVIDER = "#555555";
    public String COLOR_VALIDATE = "#FFFFFF";
    public String COLOR_SPINNER_ON_OFF = "#FFFFFF";

    public SpinnerAdapter(Context context, int resourceMain, int resourceDropdown, int resourceDropdownSelected, List<String> titles, SMAAssetManager assetManager) {
        super(context, resourceMain, titles);
        this.context = context;
        this.titles = titles;
        this.resourceMain = resourceMain;
        this.resourceDropdown = resourceDropdown;
        this.assetManager = assetManager;
        this.resourceDropdownSelected = resourceDropdownSelected;
    }

    // ------------------------
    // METHODES
    // ------------------------

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=((AppCompatActivity)context).getLayoutInflater();
        // A new row is inflated on every call instead of reusing convertView, so each row gets the
        // current styling; the layout must contain row_title and row_carret.
        View row=inflater.inflate(this.resourceMain, parent, false);
        // Title
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(titles.get(position));
        // Color
        int colorTitle = Color.parseColor(COLOR_TITLE);
        title.setTextColor(colorTitle);
        // Font
        if(!TITLE_FONT.equals("")) title.setTypeface(assetManager.getTypeFace(TITLE_FONT));
        // Carret
        ImageView carret = (ImageView) row.findViewById(R.id.row_carret);
        // The state list shows spinner_on.png while the view is enabled and spinner_off.png
        // otherwise; SRC_IN then recolours the opaque pixels of either image with
        // COLOR_SPINNER_ON_OFF.
        carret.setImageDrawable(assetManager
                .getStateListDrawable()
                .enabled("spinner_on.png")
                .inverse("spinner_off.png")
        );
        carret.setColorFilter(
                Color.parseColor(COLOR_SPINNER_ON_OFF),
                PorterDuff.Mode.SRC_IN
        );
        // All Done
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater=((AppCompatActivity)context).getLayoutInflater();
            View row;
            // Only the row matching currentPosition uses the selected layout, which must hold
            // validateImage; both layouts need row_container, row_title and row_divider.
            if(position == currentPosition){
                row=inflater.inflate(this.resourceDropdownSelected, parent, false);
                ImageView validate = (ImageView) row.findViewById(R.id.validateImage);
                // Image
                validate.setImageDrawable(assetManager.getDrawable("spinner_validate.png"));
                // Color
                validate.setColorFilter(Color.parseColor(COLOR_VALIDATE), PorterDuff.Mode.SRC_IN);
            }else{
                row=inflater.inflate(this.resourceDropdown, parent, false);
            }
            // Container
            FrameLayout container = (FrameLayout) row.findViewById(R.id.row_container);
            int colorDropDownBackground = Color.parseColor(COLOR_DROP_DOWN_BACKGROUND);
            container.setBackgroundColor(colorDropDownBackground);
            // Title
            TextView title = (TextView) row.findViewById(R.id.row_title);
            title.setText(titles.get(position));
            // Color
            int colorDropDownTitle = Color.parseColor(COLOR_DROP_DOWN_TITLE);
            title.setTextColor(colorDropDownTitle);
            // Font
            if(!TITLE_FONT.equals("")) title.setTypeface(assetManager.getTypeFace(TITLE_FONT));
            // Divider
            FrameLayout divider = (FrameLayout) row.findViewById(R.id.row_divider);
            int colorDivider = Color.parseColor(COLOR_DIVIDER);
            divider.setBackgroundColor(colorDivider);
            // All Done
            return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // ------------------------
    // ACCESSING
    // ------------------------

    public void setCurrentPosition(int currentPosition) {
        // Only marks which drop-down row gets the validate icon, and takes effect the next time
        // drop-down rows are built.
        this.currentPosition = currentPosition;
    }

}
