/*
 * Lists the POIs related to the current POI as rows of title, subtitle, first player image and
 * icon, each with a pressed-state background, and opens a related POI's own screen when its row is
 * tapped. onCreateView runs initDesign before initContentViews, so every style value read from the
 * class style description is in place when the row binder reads those fields. getDataViews turns
 * restrictedTourPOI.related_pois_idx into one data view per related POI. The binder lambda given
 * to SMAListView styles each row and calls setBackground to pick the row's background asset. Like
 * the carousel, the screen asks for portrait whenever the device turns to landscape.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.glide.SMAFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The upper-case fields below are style defaults. initDesign replaces the ones it reads only when
 * their key is present, and the row binder reads them each time a row is bound.
 */
public class POIFatherSonsFragment extends POIBaseFragment {

    private String TAG = POIFatherSonsFragment.class.getSimpleName();

    /*
     * Customizable data
     */
    protected String POI_LIST_BACKGROUND = "#FFFFFF";
    protected String POI_FONT_LIST_TITLE = "";
    protected String POI_FONT_LIST_SUBTITLE = "";
    protected String POI_COLOR_LIST_TITLE = "#000000";
    protected String POI_COLOR_LIST_SUBTITLE = "#000000";
    protected int LIST_SIZE_TITLE = 15;
    protected int LIST_SIZE_SUBTITLE = 12;
    protected String LIST_FILE_ICON = "icon_cellule.png";
    protected String LIST_FILE_ICON_SELECTED = "";
    protected int POI_LIST_INT_DIVIDER_HEIGHT = 1;
    protected String POI_LIST_COLOR_DIVIDER_HEIGHT = "#000000";
    protected int IMAGE_SCALE_TYPE = 0;
    /**
     * Zero means not set. The row binder turns it into 96 the first time a row is bound and keeps
     * that value in the field.
     */
    protected int IMAGE_SIZE = 0;
    /**
     * Added in raw pixels, without dp conversion, to the bottom margin of the image card.
     */
    protected int LIST_BACKGROUND_DIVIDER_HEIGHT = 0;
    protected int IMAGE_CORNER_RADIUS = 0;
    /**
     * Both values are in dp and are converted to pixels with Utils.dpToPx. A non-zero margin also
     * shrinks the image by the same amount.
     */
    protected int IMAGE_MARGIN = 0;

    public POIFatherSonsFragment() {

    }

    public static POIFatherSonsFragment newInstance() {
        return new POIFatherSonsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_father_sons, container, false);
        initDesign(this.getClass().getSimpleName());
        initContentViews();
        return view;
    }

    /**
     * Initialize customizable data
     *
     * @param className The class name of the fragment
     */
    protected void initDesign(String className){
        /*
         * Layouts
         */
        imagePOI = (ImageView) view.findViewById(R.id.poi_image);
        // These inherited views are assigned before super.initDesign runs, so they are already set
        // during that call.
        backgroundPOI = (LinearLayout) view.findViewById(R.id.poi_background);

        super.initDesign(className);

        // If the base call left no style, the lookup is retried with the fully qualified class
        // name.
        if (classStyleDescription == null) {
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }
        // Each key replaces its default only when present. Values are cast to String or int, so a
        // value of another type throws ClassCastException here.
        if (classStyleDescription != null) {
            if(classStyleDescription.getDescription(resourceString(R.string.poi_bkg_list_cell)) != null)
                POI_LIST_BACKGROUND = (String) classStyleDescription.getDescription(
                        resourceString(R.string.poi_bkg_list_cell));
            if(classStyleDescription.getDescription(resourceString(R.string.poi_font_list_title)) != null)
                POI_FONT_LIST_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.poi_font_list_title));
            if(classStyleDescription.getDescription(resourceString(R.string.poi_font_list_subtitle)) != null)
                POI_FONT_LIST_SUBTITLE = (String) classStyleDescription.getDescription(
                        resourceString(R.string.poi_font_list_subtitle));
            if(classStyleDescription.getDescription(resourceString(R.string.poi_color_list_title)) != null)
                POI_COLOR_LIST_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_list_title));
            if(classStyleDescription.getDescription(resourceString(R.string.poi_color_list_subtitle)) != null)
                POI_COLOR_LIST_SUBTITLE = (String) classStyleDescription.getDescription(
                        resourceString(R.string.poi_color_list_subtitle));
            if(classStyleDescription.getDescription(resourceString(R.string.list_size_cell_title)) != null)
                LIST_SIZE_TITLE = (int) classStyleDescription.getDescription(resourceString(R.string.list_size_cell_title));
            if(classStyleDescription.getDescription(resourceString(R.string.list_size_cell_subtitle)) != null)
                LIST_SIZE_SUBTITLE = (int) classStyleDescription.getDescription(
                        resourceString(R.string.list_size_cell_subtitle));
            if(classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon)) != null)
                LIST_FILE_ICON = (String) classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon));
            if(classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon_selected)) != null)
                LIST_FILE_ICON_SELECTED = (String) classStyleDescription.getDescription(
                        resourceString(R.string.list_file_cell_icon_selected));
            if(classStyleDescription.getDescription(resourceString(R.string.poi_int_list_divider_height)) != null)
                POI_LIST_INT_DIVIDER_HEIGHT = (int) classStyleDescription.getDescription(
                        resourceString(R.string.poi_int_list_divider_height));
            if(classStyleDescription.getDescription(resourceString(R.string.poi_color_list_divider)) != null)
                POI_LIST_COLOR_DIVIDER_HEIGHT = (String) classStyleDescription.getDescription(
                        resourceString(R.string.poi_color_list_divider));
            if(classStyleDescription.getDescription(resourceString(R.string.list_int_image_scale_type)) != null)
                IMAGE_SCALE_TYPE = (int) classStyleDescription.getDescription(
                        resourceString(R.string.list_int_image_scale_type));

        }
    }

    /**
     * Initialize variables
     */
    @Override
    protected void initContentViews() {

        super.initContentViews();

        final Button poiButtonRelatedPOI = ((Button) view.findViewById(R.id.poi_button_related_poi));
        // The related-POI button from the layout is always hidden on this screen.
        poiButtonRelatedPOI.setVisibility(View.GONE);

        // Without a current POI the list is never filled.
        if(restrictedTourPOI != null) {
            SMAListView fatherSonsList = (SMAListView) view.findViewById(R.id.father_sons_list);
            // The lambda runs for each row with the row view and its data view. It sets each part
            // of the row on every call.
            fatherSonsList.initData(1, getDataViews(), (row,smaDataView) -> {
                // Set the background color
                LinearLayout container = (LinearLayout) row.findViewById(R.id.row_container);
                // A background starting with '#' is a colour, anything else an asset name.
                // setBackground below replaces this with a state list. The exception is an image
                // background when the tour or POI index is 0, where this plain background stays.
                if(POI_LIST_BACKGROUND != null){
                    if(POI_LIST_BACKGROUND.startsWith("#")){
                        container.setBackground(assetManager.getColorDrawable(POI_LIST_BACKGROUND));
                    }
                    else{
                        container.setBackground(assetManager.getDrawable(POI_LIST_BACKGROUND));
                    }
                }
                if (container != null) {
                    // Passes the current POI's tour index and the related POI's index, so per-tour
                    // and per-POI assets are chosen for this row.
                    setBackground(restrictedTourPOI.tour_idx,smaDataView.getId(), container);
                }

                // Set the title
                TextView title = (TextView) row.findViewById(R.id.row_title);
                title.setText(smaDataView.getTitle());
                if(POI_FONT_LIST_TITLE != null)
                    title.setTypeface(assetManager.getTypeFace(POI_FONT_LIST_TITLE));
                if(POI_COLOR_LIST_TITLE != null)
                    title.setTextColor(Color.parseColor(POI_COLOR_LIST_TITLE));

                // Set the subtitle
                TextView subtitle = (TextView) row.findViewById(R.id.row_subtitle);
                subtitle.setText(smaDataView.getSubtitle());
                if(POI_FONT_LIST_SUBTITLE != null)
                subtitle.setTypeface(assetManager.getTypeFace(POI_FONT_LIST_SUBTITLE));
                if(POI_COLOR_LIST_SUBTITLE != null)
                    subtitle.setTextColor(Color.parseColor(POI_COLOR_LIST_SUBTITLE));


                // Set the image. A son without a player image gets an empty image, also in a
                // recycled row.
                ImageView image = (ImageView) row.findViewById(R.id.row_image);
                if(smaDataView.getImage() != null)
                    Glide.with(this.getActivity()).load(new SMAFile(Utils.getImageNameToLoad(smaDataView.getImage(),
                            1,assetManager),assetManager))
                            .into(image);
                else
                    Glide.clear(image);

                // Set the icon
                ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
                // Every row gets the same icon, LIST_FILE_ICON, which defaults to
                // icon_cellule.png.
                icon.setImageDrawable(this.assetManager.getDrawable(LIST_FILE_ICON));


                // Set the onClickListener to open the POI screen
                row.setOnClickListener((view) -> {
                    Bundle args = new Bundle();
                    // The view controller is built from the related POI's title, its own player
                    // type, the current POI's tour and the related POI's index. It is passed under
                    // the same extra key that MediaImageFragment reads its view controller from.
                    args.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                            StructureManager.getPOIViewController(
                                    getActivity(),smaDataView.getTitle()
                                    , appContent.getPOI(smaDataView.getId()).player_type, this.restrictedTourPOI.tour_idx
                                    , smaDataView.getId()));
                    startActivitySmartGuide(BackNavBarActivity.class, args);
                });

                CardView image_card = (CardView) row.findViewById(R.id.image_card);

                // The field itself is changed, so later rows see 96.
                if(IMAGE_SIZE == 0) IMAGE_SIZE = 96; // The default size is 96dp

                // Scale type and sizes are only applied when the row layout has an image card.
                if(image_card != null){

                    // Set the image Scale Type

                    switch(IMAGE_SCALE_TYPE)
                    {
                        // Values 0 and 3 both crop to the centre. A value outside 0 to 3 leaves
                        // the image's scale type as the layout defines it.
                        case 0:
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                        case 1:
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case 2:
                            image.setScaleType(ImageView.ScaleType.FIT_START);
                            break;
                        case 3:
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                    }

                    // Change the sizes

                    ViewGroup.MarginLayoutParams params = 
                            (ViewGroup.MarginLayoutParams) image_card.getLayoutParams();
                    ViewGroup.LayoutParams paramsImage = image.getLayoutParams();

                    // With IMAGE_SIZE 96 and IMAGE_MARGIN 8, the card gets 8dp on each side plus
                    // LIST_BACKGROUND_DIVIDER_HEIGHT pixels at the bottom. The image becomes 88dp
                    // square, with each dp value converted to pixels on its own.
                    if(IMAGE_MARGIN != 0) {

                        int margin = Utils.dpToPx(getActivity(),IMAGE_MARGIN);

                        params.setMargins(margin, margin, margin, margin + LIST_BACKGROUND_DIVIDER_HEIGHT);
                        paramsImage.height = Utils.dpToPx(getActivity(), IMAGE_SIZE)
                                - Utils.dpToPx(getActivity(), IMAGE_MARGIN);
                        paramsImage.width = Utils.dpToPx(getActivity(), IMAGE_SIZE)
                                - Utils.dpToPx(getActivity(), IMAGE_MARGIN);


                    }
                    else {
                        // Without a margin, the card gets only 8dp on the right and the divider
                        // height at the bottom, and the image keeps the full IMAGE_SIZE.
                        params.setMargins(0, 0, Utils.dpToPx(getActivity(), 8)
                                , 0 + LIST_BACKGROUND_DIVIDER_HEIGHT);
                        paramsImage.height = Utils.dpToPx(getActivity(), IMAGE_SIZE);
                        paramsImage.width = Utils.dpToPx(getActivity(), IMAGE_SIZE);
                    }

                    // The changed params are set back on both views, so the layout is requested
                    // again with the new sizes.
                    image_card.setLayoutParams(params);
                    image_card.setRadius(Utils.dpToPx(getActivity(), IMAGE_CORNER_RADIUS));
                    image.setLayoutParams(paramsImage);

                }

            });
        }
    }


    private List<SMADataView> getDataViews()
    {
        List<SMADataView> data =  new ArrayList<>();

        // Rows follow the order of related_pois_idx. Each POI is looked up in appContent by its
        // index, and that index becomes the row id used for the background and for the tap.
        for(int poiIdx : restrictedTourPOI.related_pois_idx) {
            POI poi = appContent.getPOI(poiIdx);

            SMADataView dataView = new SMADataView(R.layout.list_row_default);
            dataView.setId(poiIdx);
            dataView.setSubtitle(poi.subtitle);
            dataView.setTitle(poi.title);

            List<Media> poiMedia = poi.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer
                    ,Media.MediaCategory.MediaCategoryImage);
            // Takes the filename of the first non-null player image. With none, setImage is not
            // called and the binder clears the row image.
            for(Media media : poiMedia) {
                if(media != null){
                    dataView.setImage(media.filename);
                    break;
                }
            }

            data.add(dataView);
        }

        return data;
    }

    /**
     * Gives the row a pressed/normal state background. For a colour, the pressed colour prefixes
     * alpha "cc" to its last six digits, so "#FFFFFF" and "#80FFFFFF" become "#ccFFFFFF". For an
     * image, the most specific asset that exists wins. With "cell.png", tour 3 and POI 12, the
     * order tried is cell_tour3_poi12.png, cell_poi12.png, cell_tour3.png, then cell.png. Each
     * pressed variant adds "_active".
     */
    private void setBackground(int tour_idx,int poi_idx,View container) {

        String filename = POI_LIST_BACKGROUND;
        String activeFilename = POI_LIST_BACKGROUND;
        String tourString = "_tour" + tour_idx;
        String poiString  = "_poi" + poi_idx;

        if (filename.startsWith("#")) {
            // Keeps the last six characters, so the colour needs at least six of them or substring
            // throws. The pressed colour is the same RGB at alpha cc.
            String activeColor = "#cc"+filename.substring(filename.length() - 6);
            container.setBackground(this.assetManager.getStateListDrawable()
                    .pressed(activeColor)
                    .inverse(filename));
        } else {
            if (filename.endsWith(".png")) {
                // Only the text before the first dot is kept, so bg.v2.png becomes bg. A name not
                // ending in .png is kept whole, and the suffixes are added after it.
                filename = filename.split("\\.")[0];
                activeFilename = filename;
            }
            // Set background images for the tour and the POI
            if (tour_idx != 0 && poi_idx != 0) {
                // Utils.exists checks each candidate against the asset manager. Only the
                // normal-state file is checked; the _active name is built without a check.
                if (Utils.exists(filename + tourString + poiString + ".png", this.assetManager)) {
                    filename += tourString + poiString + ".png";
                    activeFilename += tourString + poiString + "_active.png";
                } else if (Utils.exists(filename + poiString + ".png", this.assetManager)) {
                    filename += poiString + ".png";
                    activeFilename += poiString + "_active.png";
                } else if (Utils.exists(filename + tourString + ".png", this.assetManager)) {
                    filename += tourString + ".png";
                    activeFilename += tourString + "_active.png";
                } else {

                    filename += ".png";
                    activeFilename += "_active.png";
                }

                container.setBackground(this.assetManager.getStateListDrawable()
                        .pressed(activeFilename)
                        .inverse(filename));
            }
        }
    }

    /**
     * Lock portrait mode
     *
     * @param newConfig The screen configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape triggers this. Any other orientation changes nothing here.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
