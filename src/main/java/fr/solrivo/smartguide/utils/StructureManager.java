package fr.solrivo.smartguide.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers that read an AppStructure into ordered descriptions, fragments, titles and menu
 * rows, and build standalone ViewControllerDescriptions with resource-string keys.
 */
public class StructureManager {

    private static String TAG = "StructureManager";

    /**
     * Order the view controllers of an app depending on the array of view controller ids
     *
     * @param structure the app structure
     * @return the ordered list of the view controllers of an app
     */
    public static List<ViewControllerDescription> getOrderedViewControllers(AppStructure structure) {
        List<ViewControllerDescription> res = new ArrayList<>();

        // Output order follows structure.viewControllers, not the order of
        // viewControllerDescriptions. An id with no matching description adds nothing. An id
        // listed twice is added twice. Several descriptions sharing one idx are all added, in list
        // order.
        for(int id : structure.viewControllers) {
            for(ViewControllerDescription description : structure.viewControllerDescriptions) {
                if(description.getIdx() == id) {
                    res.add(description);
                }
            }
        }
        return res;
    }

    /**
     * Return the fragment list relative to the app top level view controllers
     *
     * @param structure the app structure
     * @param appSessionIdx the app session index
     * @return the list of the top level view controllers fragments
     */
    public static List<Fragment> getFragmentList(AppStructure structure, int appSessionIdx) {
        List<Fragment> res = new ArrayList<>();

        // Each entry goes through the same ordering as getOrderedViewControllers, so fragment
        // positions follow structure.viewControllers.
        for(ViewControllerDescription description : getOrderedViewControllers(structure)) {
            try {
                // The action is mapped through ActionFinder to a class name. That class must be a
                // Fragment with a public no-argument constructor.
                Class<?> cls = Class.forName(ActionFinder.getInstance().getAction(description.getAction()));
                Fragment fragment = (Fragment) cls.newInstance();
                Bundle bundle = new Bundle();
                // The fragment reads the session index and its own description back from these
                // InitConfig keys. Any key change must match on the reading side.
                bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, description);
                fragment.setArguments(bundle);
                res.add(fragment);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Return the list of fragments relative to a given view controller children
     *
     * @param description the parent view controller description
     * @param ctx the context
     * @param appSessionIdx the app session index
     * @param structure the app structure
     * @return the list of the children view controllers fragments
     */
    public static List<Fragment> getOrderedFragmentChildren(ViewControllerDescription description, Activity ctx, int appSessionIdx, AppStructure structure) {
        List<Fragment> res = new ArrayList<>();

        // Children come in the order chosen by the parent description. Instantiation, arguments
        // and skipped failures work as in getFragmentList.
        for(ViewControllerDescription view : description.getOrderedViewControllerChildren(ctx, structure)) {
            try {
                Class<?> cls = Class.forName(ActionFinder.getInstance().getAction(view.getAction()));
                Fragment fragment = (Fragment) cls.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, view);
                bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                fragment.setArguments(bundle);
                res.add(fragment);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Return the titles of the top level view controllers
     *
     * @param ctx the context
     * @return the titles of the top level view controllers
     */
    public static List<DataTitle> getDataTitleList(Context ctx, AppStructure structure) {
        List<DataTitle> res = new ArrayList<>();

        for(ViewControllerDescription description : getOrderedViewControllers(structure)) {
            List<String> titles = new ArrayList<>();

            // ToggleFragment stores a list of child ids under default_view_controllers. The
            // entry's title(s) come from those children's default_title values, not from its own.
            if(description.getAction().equals("fr.solrivo.smartguide.ui.fragment.ToggleFragment") && description.getDescription(ctx.getResources().getString(R.string.default_view_controllers)) != null){
                for(Integer idx : (List<Integer>)description.getDescription(ctx.getResources().getString(R.string.default_view_controllers))) {
                    ViewControllerDescription child = structure.getViewControllerDescription(idx);
                    titles.add((String) child.getDescription(ctx.getResources().getString(R.string.default_title)));
                }
                // With no children, no DataTitle is added, so the result can have fewer entries
                // than the ordered controllers. Several titles use the list constructor, and
                // exactly one uses the single-string constructor.
                if(titles.size() == 0) {
                    // No data title to add for this view controller
                } else if(titles.size()>1) {
                    res.add(new DataTitle(titles, description.getIdx(), 0));
                } else if(titles.size()==1){
                    res.add(new DataTitle(titles.get(0), description.getIdx(), 0));
                }
            }
            else if (description.getAction().equals("fr.solrivo.smartguide.ui.fragment.container.FlipFragment") && description.getDescription(ctx.getResources().getString(R.string.default_view_controllers)) != null) {
                for (Integer idx : (List<Integer>) description.getDescription(ctx.getResources().getString(R.string.default_view_controllers))) {
                    ViewControllerDescription child = structure.getViewControllerDescription(idx);
                    titles.add((String) child.getDescription(ctx.getResources().getString(R.string.default_title)));
                }
                // FlipFragment keeps only the first child's title. An empty child list gives the
                // entry's own default_title.
                res.add(new DataTitle(titles.isEmpty() ? description.getDescription(ctx.getResources().getString(R.string.default_title)) : titles.get(0), description.getIdx(), 0));
            }
            else if(description.getAction().equals("fr.solrivo.smartguide.ui.fragment.SwitcherFragment") && description.getDescription(ctx.getResources().getString(R.string.default_view_controllers)) != null) {
                for(Integer idx : (List<Integer>)description.getDescription(ctx.getResources().getString(R.string.default_view_controllers))) {
                    ViewControllerDescription child = structure.getViewControllerDescription(idx);
                    titles.add((String) child.getDescription(ctx.getResources().getString(R.string.default_title)));
                }
                // SwitcherFragment also keeps only the first child's title, or its own without
                // children.
                res.add(new DataTitle(titles.isEmpty() ? description.getDescription(ctx.getResources().getString(R.string.default_title)) : titles.get(0), description.getIdx(), 0));
            }
            else if(description.getAction().equals("fr.solrivo.smartguide.ui.fragment.ToggleSwitcherFragment") && description.getDescription(ctx.getResources().getString(R.string.default_view_controllers)) != null) {
                // Here the value is a list of id lists, not a flat list of ids.
                List<List<Integer>> twoIndices = (List<List<Integer>>) description.getDescription(ctx.getResources().getString(R.string.default_view_controllers));
                int size = twoIndices.size();
                // The loop stops after the first non-empty inner list. Example: [[], [4, 7], [9]]
                // collects the titles of 4 and 7 and ignores 9. A null child title still counts
                // toward the size.
                for(int i = 0; titles.size() == 0 && i < size; i++) {
                    if(twoIndices.get(i).size() > 0) {
                        for(Integer idx : twoIndices.get(i)) {
                            ViewControllerDescription child = structure.getViewControllerDescription(idx);
                            titles.add((String) child.getDescription(ctx.getResources().getString(R.string.default_title)));
                        }
                    }
                }
                if(titles.size() == 0) {
                    // No data title to add for this view controller
                } else if(titles.size()>1) {
                    res.add(new DataTitle(titles, description.getIdx(), 0));
                } else if(titles.size()==1){
                    res.add(new DataTitle(titles.get(0), description.getIdx(), 0));
                }
            }
            else {
                // Any other action uses the entry's own default_title.
                res.add(new DataTitle(description.getDescription(ctx.getResources().getString(R.string.default_title)), description.getIdx(), 0));
            }
        }
        return res;
    }

    /**
     * Return a menu structure used to display top level view controllers icons and titles in a list
     *
     * @param ctx the context
     * @return the menu structure
     */
    public static List<SMADataView> getMenuDataList(Context ctx, AppStructure structure) {
        List<SMADataView> res = new ArrayList<>();

        for(ViewControllerDescription description : getOrderedViewControllers(structure)) {
            // One row per ordered top-level controller. The row id is the description idx, so a
            // tapped row maps back to its controller.
            SMADataView data = new SMADataView(R.layout.list_row_menu);
            data.setImage(description.getIconFile(ctx));
            data.setTitle(description.getTitle(ctx));
            data.setId(description.getIdx());
            res.add(data);
        }
        return res;
    }

    /**
     * Return a right action description for every top level view controller
     *
     * @param ctx the context
     * @param structure the app structure
     * @return a right action list of view controller
     */
    public static List<ViewControllerDescription> getRightActionViewControllers(Context ctx, AppStructure structure) {
        List<ViewControllerDescription> res = new ArrayList<>();

        // This iterates structure.viewControllers directly, so duplicate ids give duplicate
        // entries.
        for(int id : structure.viewControllers) {
            ViewControllerDescription description = structure.getViewControllerDescription(id);
            // The value under default_right_action_id must be an Integer, or the cast throws
            // ClassCastException.
            if(description.getDescription(ctx.getResources().getString(R.string.default_right_action_id)) != null) {
                int idx = (Integer)description.getDescription(ctx.getResources().getString(R.string.default_right_action_id));
                res.add(structure.getViewControllerDescription(idx));
            }
            else {
                // A null placeholder keeps index i aligned with the i-th id in
                // structure.viewControllers. Callers must expect null entries.
                res.add(null);
            }
        }
        return res;
    }

    /**
     * Return a left action description for every view controller
     *
     * @param ctx the context
     * @param structure the app structure
     * @return a left action list of view controller
     */
    public static List<ViewControllerDescription> getLeftActionViewControllers(Context ctx, AppStructure structure) {
        List<ViewControllerDescription> res = new ArrayList<>();

        // This covers every description, not only top-level ones, in viewControllerDescriptions
        // order.
        for(ViewControllerDescription description : structure.viewControllerDescriptions) {
            if(description.getDescription(ctx.getResources().getString(R.string.default_left_action_id)) != null) {
                int idx = (Integer)description.getDescription(ctx.getResources().getString(R.string.default_left_action_id));
                res.add(structure.getViewControllerDescription(idx));
            }
            else {
                // A null placeholder keeps positions aligned with viewControllerDescriptions.
                // Callers must expect null entries.
                res.add(null);
            }
        }
        return res;
    }

    /**
     * Create a webview View Controller
     *
     * @param ctx the context
     * @param url the web view url
     * @param title the web view label
     * @param inFragment is the linked content loaded in the fragment?
     * @return a WebView View Controller
     */
    public static ViewControllerDescription getWebViewController(Context ctx, String url, String title, boolean inFragment) {
        // Built descriptions set only action and descriptions; idx is whatever the constructor
        // leaves. Keys come from string resources, so the fragment must read the same resource
        // names.
        ViewControllerDescription description = new ViewControllerDescription();
        description.action = "fr.solrivo.smartguide.ui.fragment.WebViewFragment";
        description.descriptions = new HashMap<String, Object>();
        description.descriptions.put(ctx.getResources().getString(R.string.webview_url), url);
        description.descriptions.put(ctx.getResources().getString(R.string.default_title), title);
        description.descriptions.put(ctx.getResources().getString(R.string.webiew_load_in_fragment), inFragment);

        return description;
    }

    /**
     * Create a gameWebView View Controller
     *
     * @param ctx the context
     * @param url the web view url
     * @param title the web view label
     * @param inFragment is the linked content loaded in the fragment?
     * @return a WebView View Controller
     */
    public static ViewControllerDescription getGameWebViewController(Context ctx, String url, String title, boolean inFragment) {
        // Same keys as getWebViewController; only the target fragment differs.
        ViewControllerDescription description = new ViewControllerDescription();
        description.action = "fr.solrivo.smartguide.ui.fragment.GameWebViewFragment";
        description.descriptions = new HashMap<String, Object>();
        description.descriptions.put(ctx.getResources().getString(R.string.webview_url), url);
        description.descriptions.put(ctx.getResources().getString(R.string.default_title), title);
        description.descriptions.put(ctx.getResources().getString(R.string.webiew_load_in_fragment), inFragment);
        return description;
    }

    /**
     * Return a Fragment View Controller
     *
     * @param ctx the context
     * @param type the type of map
     * @param title the map title
     * @param tourIdx the tour index
     * @param poiIdx the POI index
     * @return a map view controller description
     */
    public static ViewControllerDescription getMapViewController(Context ctx, String type, String title, int tourIdx, int poiIdx) {
        ViewControllerDescription description = new ViewControllerDescription();
        description.descriptions = new HashMap<String, Object>();
        // A null type selects MapFragment, and "mapbox" in any letter case selects MapboxFragment.
        // Any other value leaves action as the constructor set it.
        if(type == null) {
            description.action = "fr.solrivo.smartguide.ui.fragment.MapFragment";
        }else if(type.equalsIgnoreCase("mapbox")) {
                description.action = "fr.solrivo.smartguide.ui.fragment.MapboxFragment";
        }
        description.descriptions.put(ctx.getString(R.string.default_title), title);
        // The tour index goes under map_tour here, while POI descriptions use poi_tour_idx.
        description.descriptions.put(ctx.getString(R.string.map_tour), tourIdx);
        description.descriptions.put(ctx.getString(R.string.poi_poi_idx), poiIdx);
        return description;
    }

    /**
     * Return an Image (with title) view controller
     *
     * @param ctx the context
     * @param title the image view controller title
     * @param imageIdx the image idx to load
     * @return the view controller description
     */
    public static ViewControllerDescription getMediaImageViewController(Context ctx, String title, int imageIdx) {
        ViewControllerDescription description = new ViewControllerDescription();
        description.descriptions = new HashMap<String, Object>();
        description.action = "fr.solrivo.smartguide.ui.fragment.MediaImageFragment";
        description.descriptions.put(ctx.getString(R.string.default_title), title);
        description.descriptions.put(ctx.getString(R.string.media_media_idx), imageIdx);
        return description;
    }

    /**
     * Return an Image (without title) view controller
     *
     * @param ctx the context
     * @param imageIdx the image index to load
     * @param mode the display mode
     * @return the view controller description
     */
    public static ViewControllerDescription getImageViewController(Context ctx, int imageIdx, int mode) {
        // This uses the same fragment as getMediaImageViewController but stores no title. It adds
        // the display mode under media_int_display_type.
        ViewControllerDescription description = new ViewControllerDescription();
        description.descriptions = new HashMap<String, Object>();
        description.action = "fr.solrivo.smartguide.ui.fragment.MediaImageFragment";
        description.descriptions.put(ctx.getString(R.string.media_media_idx), imageIdx);
        description.descriptions.put(ctx.getString(R.string.media_int_display_type), mode);
        return description;
    }

    /**
     * Return a POI Fragment View Controller
     *
     * @param ctx the context
     * @param title the title
     * @param displayType the display type
     * @param tourIdx the tour index
     * @param poiIdx the POI index
     * @return a view controller description
     */
    public static ViewControllerDescription getPOIViewController(Context ctx, String title, int displayType, int tourIdx, int poiIdx) {
        // initFromMap defaults to false.
        return getPOIViewController(ctx, title, displayType, tourIdx, poiIdx, false);
    }

    /**
     * Return a POI Fragment View Controller
     *
     * @param ctx the context
     * @param title the title
     * @param displayType the display type
     * @param tourIdx the tour index
     * @param poiIdx the POI index
     * @param initFromMap true is the POI fragment init from the map
     * @return a view controller description
     */
    public static ViewControllerDescription getPOIViewController(Context ctx, String title, int displayType, int tourIdx, int poiIdx, boolean initFromMap) {
        ViewControllerDescription description = new ViewControllerDescription();
        description.descriptions = new HashMap<String, Object>();
        // displayType 0 to 5 each select a POI fragment. Any other value, negative included,
        // selects ErrorFragment.
        switch (displayType) {
            case 0 : {
                description.action = "fr.solrivo.smartguide.ui.fragment.POIShortTextFragment";
                break;
            }
            case 1: {
                description.action = "fr.solrivo.smartguide.ui.fragment.POIFullScreenFragment";
                break;
            }
            case 2: {
                description.action = "fr.solrivo.smartguide.ui.fragment.POILongTextFragment";
                break;
            }
            case 3: {
                description.action = "fr.solrivo.smartguide.ui.fragment.POIWebViewFragment";
                break;
            }
            case 4: {
                description.action = "fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment";
                break;
            }
            case 5: {
                description.action = "fr.solrivo.smartguide.ui.fragment.POICarouselFragment";
                break;
            }
            default: {
                description.action = "fr.solrivo.smartguide.ui.fragment.ErrorFragment";
                break;
            }
        }
        description.descriptions.put(ctx.getResources().getString(R.string.default_title), title);
        description.descriptions.put(ctx.getString(R.string.poi_tour_idx), tourIdx);
        description.descriptions.put(ctx.getString(R.string.poi_poi_idx), poiIdx);
        // This key is a literal, not a string resource. Readers must use exactly "initFromMap".
        description.descriptions.put("initFromMap", initFromMap);
        return description;
    }

    /**
     * Return a VideoFragment View Controller
     *
     * @param ctx the context
     * @param title the title
     * @param url the video URL
     * @return a view controller description
     */
    public static ViewControllerDescription getVideoViewController(Context ctx, String title, String url) {
        ViewControllerDescription description = new ViewControllerDescription();
        description.descriptions = new HashMap<String, Object>();
        description.action = "fr.solrivo.smartguide.ui.fragment.VideoFragment";
        description.descriptions.put(ctx.getString(R.string.default_title), title);
        description.descriptions.put(ctx.getString(R.string.webview_url), url);
        return description;
    }

    /**
     * Return a SelfieFragment View Controller
     *
     * @param ctx the context
     * @param title the title
     * @return a view controller description
     */
    public static ViewControllerDescription getSelfieViewController(Context ctx, String title) {
        ViewControllerDescription description = new ViewControllerDescription();
        description.descriptions = new HashMap<String, Object>();
        description.action = "fr.solrivo.smartguide.ui.fragment.SelfieFragment";
        description.descriptions.put(ctx.getString(R.string.default_title), title);
        return description;
    }

    /**
     * Builds a ListRelatedPOIFragment description. The poiIdx list itself is stored, not copied,
     * so later changes to it show through. displayMap is stored under list_cell_type.
     */
    public static ViewControllerDescription getListRelatedPOIViewController(Context ctx, int tourIdx, String title, List<Integer> poiIdx, int displayMap){
        ViewControllerDescription description = new ViewControllerDescription();
        description.descriptions = new HashMap<String, Object>();
        description.action = "fr.solrivo.smartguide.ui.fragment.ListRelatedPOIFragment";
        description.descriptions.put(ctx.getString(R.string.default_title), title);
        description.descriptions.put(ctx.getString(R.string.poi_tour_idx), tourIdx);
        description.descriptions.put(ctx.getString(R.string.list_pois), poiIdx);
        description.descriptions.put(ctx.getString(R.string.list_cell_type), displayMap);
        return description;
    }
}
