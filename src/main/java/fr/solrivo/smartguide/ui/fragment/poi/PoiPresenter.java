/*
 * Loads the point of interest named in the fragment's arguments and hands it, with its player
 * image, to the bound PoiFragment. bind must come before init, because init reads both the view
 * and the session. unbind clears both references.
 */
package fr.solrivo.smartguide.ui.fragment.poi;

import android.graphics.drawable.Drawable;
import android.util.Log;

import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;

public class PoiPresenter {

    private String TAG = PoiPresenter.class.getSimpleName();

    private PoiFragment view;
    private AppSession session;
    private POI poi;

    public PoiPresenter() {
    }

    /**
     * Callbacks the presenter makes on its view to show progress, content or an error.
     */
    public interface PresenterInterface {

        void showLoader();

        void hideLoader();

        void loadData(POI poi, Drawable drawable);

        void showError(String message);

    }

    public void bind(PoiFragment view) {
        this.view = view;
        // Session 0 from MainApp supplies both the content and the asset manager that init uses.
        this.session = MainApp.getSession(0);
    }

    public void unbind() {
        this.view = null;
        this.session = null;
    }

    public void init() {
        Log.d(TAG, "Loading view data");

        // The fragment must have arguments set. A null description or a negative poiIdx leaves the
        // view untouched, with neither loadData nor hideLoader called.
        ViewControllerDescription viewDescription = (ViewControllerDescription) view.getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        if (viewDescription != null){

            int poiIdx = (Integer)viewDescription.getDescription("poiIdx");

            if(poiIdx >= 0) {
                poi = session.appContent.getPOI(poiIdx);
                Log.d(TAG, "View data loaded");
                // Picks the media with the player role and image category, then resolves its
                // filename through the asset manager to a drawable.
                Media media = poi.mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer,
                        Media.MediaCategory.MediaCategoryImage);
                SMADrawable drawable = session.assetManager.getDrawable(Utils.getImageNameToLoad(media.filename, 3, session.assetManager));
                // Content is filled in before hideLoader makes the panels visible.
                view.loadData(poi, drawable);
                view.hideLoader();
            }
        }
    }
}
