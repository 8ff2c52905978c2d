/*
 * Base for the app's fragments. On creation it reads a session index from the fragment arguments
 * and caches that session's structure, content and asset manager for subclasses to use. It also
 * launches activities, adding the session index to the extras and playing a slide transition. A
 * flag makes it ignore repeated launch requests until the fragment resumes, and subclasses supply
 * initContentViews and initDesign.
 */
package fr.solrivo.smartguide.ui.fragment.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

public abstract class BaseFragment extends Fragment {
    private final String TAG = "BaseFragment";


    // index of the app session used by this fragment, read from the arguments
    protected int appSessionIdx = 0;


    /**
     * Set when a guarded launch starts and cleared in onResume, so further taps made before this
     * fragment resumes start no second activity.
     */
    protected boolean newActivityLaunched = false;

    protected AppSession appSession;
    protected AppStructure appStructure;
    protected AppContent appContent;
    protected SMAAssetManager assetManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, so the session fields are filled before onCreateView code in a
        // subclass uses them.
        initSession();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (newActivityLaunched)
            newActivityLaunched = false;
    }


    /**
     * Returns the string for a resource id, or null when the id names a resource of another type,
     * such as a color.
     */
    protected String resourceString(int res) {
        String result = null;

        if (getResources().getResourceTypeName(res).equals("string")) {
            result = getResources().getString(res);
        }

        return result;
    }

    public void initSession() {
        Bundle extras = getArguments();
        if (extras != null) {
            // The index is stored as a Serializable Integer; when it is absent the index stays at
            // 0.
            if(extras.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX) != null) {
                appSessionIdx = (Integer) extras.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX);
            }
        }

        Log.e(TAG, "appSessionIdx : " + appSessionIdx);


        // The three cached members below are taken from the session for that index.
        appSession = MainApp.getSession(appSessionIdx);
        appStructure = appSession.appStructure;
        appContent = appSession.appContent;
        assetManager = appSession.assetManager;


    }

    protected abstract void initContentViews();

    protected abstract void initDesign(String pageName);





    public void startActivitySmartGuide (Class someClass, Bundle extras) {
        startActivitySmartGuide (someClass, extras, appSessionIdx);
    }

    protected void startActivitySmartGuide (Class someClass, Bundle extras, int idx) {
        // Only the first call before onResume launches anything; later calls do nothing.
        if (!newActivityLaunched) {
            newActivityLaunched = true;

            Intent intent = new Intent(getActivity(), someClass);

            // Writes into the caller's bundle, which therefore must not be null.
            extras.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, idx);

            intent.putExtras(extras);

            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);





        }
    }

    /**
     * Skips the launch guard, and FLAG_ACTIVITY_NO_HISTORY keeps the started activity off the back
     * stack once the user leaves it.
     */
    public void startActivitySmartGuideNoHistory(Class someClass, Bundle extras) {


        Intent intent = new Intent(getActivity(),someClass);
        extras.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

    }




    protected void startActivitySmartGuide (String instanceRef , Bundle extras, int idx) {

        try {
            // Resolves the class by its full name; if no such class exists the stack trace is
            // printed and nothing is launched.
            Class someClass = Class.forName(instanceRef);

            startActivitySmartGuide(someClass, extras,  idx);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
