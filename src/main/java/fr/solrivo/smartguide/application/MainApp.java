/*
 * Sets up process-wide state when the application starts: it builds the main AppSession, keeps
 * sessions in a static list searched by index, records the package name and initializes Mapbox.
 * getNewSession creates an asset manager for the requested storage type and parses the structure,
 * content, description and beacon region JSON files through it. It then starts analytics and
 * returns a new session without adding it to the list, so getSession finds that session only if
 * the caller adds it.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.mapbox.mapboxsdk.Mapbox;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.beacon.BeaconRegion;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage objects that are "global to the app" : mapbox configuration and app sessions
 */
public class MainApp extends MultiDexApplication
{
    private static String TAG = "MainApp";

    private static MainApp instance;
    public static List<AppSession> appSessionList;
    public static String APP_PACKAGE_NAME;

    public AppStructure appStructure;
    public AppContent appContent;
    public int mainSessionIdx = 0;
    public boolean isTwoStep = false;

    @Override
    public void onCreate()
    {
        // Assigned before super.onCreate, so getInstance already returns this object to code
        // running during the superclass setup.
        instance = this;
        super.onCreate();

        appSessionList = new ArrayList<>();

        // The config flag picks storage type 4 when the main expansion file is needed and type 1
        // otherwise; neither call passes an extension directory.
        if (getResources().getBoolean(R.bool.config_expansion_file_needs_main))
        {
            appSessionList.add(getNewSession(mainSessionIdx, "", 4, this));
        }
        else
        {
            appSessionList.add(getNewSession(mainSessionIdx, "", 1, this));
        }

        // Assigned only after the main session is built, so code reached from getNewSession during
        // onCreate still sees it unset.
        APP_PACKAGE_NAME = getApplicationContext().getPackageName();

        Mapbox.getInstance(this.getApplicationContext(), "YOUR_MAPBOX_ACCESS_TOKEN");
        Log.e(TAG, "APP_PACKAGE_NAME = " + APP_PACKAGE_NAME);
    }

    /**
     * Utility method to load configurations (and images, videos, etc.) from assets folder or
     * OBB files. It creates a new app session.
     *
     * @param idx id or index for the app session
     * @param extensionDirectory the local folder of extensions if needed (product based app)
     * @param defaultStorageType the default location from where to load files
     * @return a new session
     */
    public static AppSession getNewSession(int idx, String extensionDirectory, int defaultStorageType, Context context)
    {
        SMAAssetManager assetManager = new SMAAssetManager(context);

        // A value outside 1 to 4 matches no case and leaves the asset manager's storage type as
        // its constructor set it.
        switch (defaultStorageType)
        {
            case 1:
            {
                assetManager.setDefaultStorageType(1);
                break;
            }
            case 2:
            {
                assetManager.setDefaultStorageType(2);
                break;
            }
            case 3:
            {
                assetManager.setDefaultStorageType(3);
                break;
            }
            case 4:
            {
                // storage type 4 reads from the main expansion OBB file
                int versionCode = context.getResources().getInteger(R.integer.config_expansion_file_main_version);
                int mainFileSize = context.getResources().getInteger(R.integer.config_expansion_file_main_size);
                // The OBB version and size come from integer resources, and the OBB is initialized
                // before type 4 becomes the default.
                assetManager.initMainOBB(versionCode, mainFileSize);

                assetManager.setDefaultStorageType(4);
                break;
            }
        }
        // Null or empty means no extension directory; otherwise a slash is appended, e.g. "tour"
        // becomes "tour/".
        if (extensionDirectory != null && extensionDirectory.length() > 0)
        {
            assetManager.setExtensionDirectory(extensionDirectory + "/");
        }

        // The four files are parsed independently. AppSession checks structure, content and region
        // for null, and the analytics branch below handles a null description.
        AppStructure appStructure = (AppStructure) Utils.parseJson("app_structure.json", AppStructure.class, assetManager);

        AppContent appContent = (AppContent) Utils.parseJson("app_content.json", AppContent.class, assetManager);

        AppDescription appDescription = (AppDescription) Utils.parseJson("app_description.json", AppDescription.class, assetManager);

        BeaconRegion beaconRegion = (BeaconRegion) Utils.parseJson("beacon_region.json", BeaconRegion.class, assetManager);

        //init analytics
        if(appDescription != null && appDescription.analytics_provider != null && appDescription.analytics_key!= null)
        {
            AnalyticsUtils.get().start(context,appDescription.analytics_provider, appDescription.analytics_key);
        } else
        {
            AnalyticsUtils.get().start(context,"default", null);
        }

        return new AppSession(idx, context, appStructure, appDescription, appContent, beaconRegion, assetManager);
    }

    public static AppSession getSession(int idx)
    {
        // Linear search that returns the first session with a matching index, so with duplicate
        // indexes the earliest added wins; an unknown index returns null.
        for (AppSession s : appSessionList)
        {
            if (s.idx == idx)
            {
                return s;
            }
        }

        return null;
    }

    public static MainApp getInstance()
    {
        return instance;
    }
}
