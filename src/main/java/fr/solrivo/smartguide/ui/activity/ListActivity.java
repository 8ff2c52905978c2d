/*
 * Shows a title and a list with one row per view controller from the app structure, and opens the
 * tapped controller in BackNavBarActivity. onCreate resolves the class style first, then builds
 * the title and the list, then calls initGeofence. getDataViews turns each ordered controller into
 * a row that carries its image name and the controller itself under DATA_VIEW_CONTROLLER. The bind
 * listener reads both back to draw the row and wire its click. Back must be pressed twice within
 * 2000 ms to leave.
 */
package fr.solrivo.smartguide.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListListener;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends {@link BaseActivity} Contains a title and a list view
 */
public class ListActivity extends BaseActivity
{
    private String TAG = "ListActivity";

    protected SMAListView listView;
    protected boolean doubleBackToExitPressedOnce = false;

    // Style
    protected ClassStyleDescription classStyleDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initDesign(this.getClass().getSimpleName());
        initContentViews();
        initGeofence();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // A second press while the flag is still set runs the default back handling; presses at 0
        // ms and 1500 ms leave, while presses at 0 ms and 2500 ms only show the toast twice.
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();

        // Clears the flag 2000 ms after the first press, which closes the window for the second
        // one.
        new Handler()
                .postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
    }

    protected void initContentViews()
    {
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        switchTitleView.initData(appStructure.title, assetManager);

        listView = (SMAListView) findViewById(R.id.list);
        listView.initData(1, getDataViews(), new SMAListListener()
        {
            @Override
            public void onBindViewHolder(View v, final SMADataView dataView)
            {

                // Rows are told apart by the layout id they were built with; getDataViews only
                // builds list_main_default rows, and any other layout gets no binding.
                switch (dataView.resourceViewIdx)
                {
                    case R.layout.list_main_default:

                        try
                        {
                            ImageView imageViewMain = (ImageView) v.findViewById(R.id.row_image);
                            // Focused and pressed states show the row image with alpha(100)
                            // applied; every other state shows it unchanged.
                            imageViewMain.setImageDrawable(assetManager.getStateListDrawable()
                                    .focused(assetManager.getDrawable(dataView.getImage()).alpha(100))
                                    .pressed(assetManager.getDrawable(dataView.getImage()).alpha(100))
                                    .inverse(assetManager.getDrawable(dataView.getImage())));
                        }
                        catch (java.lang.OutOfMemoryError e)
                        {
                            // A bitmap too large for memory leaves the row without its image; a
                            // collection is requested and binding goes on, so the row still gets
                            // its click listener.
                            System.gc();
                        }

                        v.setClickable(true);
                        v.setOnClickListener(view ->
                        {
                            Bundle extras = new Bundle();
                            // The controller stored by getDataViews is passed as a serializable
                            // extra so BackNavBarActivity receives that controller.
                            extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, (ViewControllerDescription) dataView.get(DATA_VIEW_CONTROLLER));
                            startActivitySmartGuide(BackNavBarActivity.class, extras, appSessionIdx);
                        });

                        break;
                    default:
                  }
            }
        });
    }

    /**
     * getClass() is the runtime class, so a subclass looks up its own style, first by simple name
     * and then by full name; the field stays null when neither name has a style.
     */
    protected void initDesign(String className)
    {
        initDesignNavBar();

        // Get the style connected to this simple class name
        classStyleDescription = appStructure.getClassStyleDescription(className);

        // Fall back to the style connected to the full class name
        if (classStyleDescription == null)
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
    }

    /**
     * Key shared by getDataViews, which stores each row's controller under it, and the click
     * handler, which reads it back.
     */
    protected final String DATA_VIEW_CONTROLLER = "view controller";

    protected List<SMADataView> getDataViews()
    {
        // Row order follows the order StructureManager returns, with one row per controller.
        List<ViewControllerDescription> viewControllers = StructureManager.getOrderedViewControllers(appStructure);
        List<SMADataView> smaDataViews = new ArrayList<>();

        for (ViewControllerDescription viewController : viewControllers)
        {
            SMADataView dataView = new SMADataView(R.layout.list_main_default);
            // The image name is the controller's value under the key held in the default_image
            // string resource.
            dataView.setImage((String) viewController.getDescription(getString(R.string.default_image)));
            dataView.set(DATA_VIEW_CONTROLLER, viewController);
            smaDataViews.add(dataView);
        }
        return smaDataViews;
    }

    protected ListActivity getActivity()
    {
        // Returns the outer activity, for code inside anonymous listeners where this names the
        // listener.
        return ListActivity.this;
    }
}
