/*
 * Shows the child screens of one view-controller description in a pager that the user cannot
 * swipe, with a flip transition, and moves through them with an action button in the host
 * activity. onCreateView first builds the pager and finds the button in initContentViews, then
 * initActionButton sets the button's icon and click handler, so both steps depend on that order.
 * The click handler advances the pager, wraps from the last page to the first, and updates the
 * activity's title view and the button icon to match the new page. Landscape configuration changes
 * request portrait again.
 */
package fr.solrivo.smartguide.ui.fragment.container;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.pager.Transition;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.List;

/**
 * This class is a Fragment that will be used to display
 * a list of Fragment with an icon that will flip between them
 */
public class FlipFragment extends BaseFragment {
    private String TAG = "FlipFragment";
    /**
     * Copied from the description's idx and reused as the pager's view id, so each FlipFragment's
     * pager gets a distinct id when the descriptions carry distinct idx values.
     */
    protected int eventIdx = 0;

    protected View view;
    protected ViewControllerDescription viewController;
    protected SMAViewPager pager;
    /**
     * Child icons rotated by one position, so the entry at the current page index is the icon of
     * the following page.
     */
    protected List<String> flipIcons;
    protected ImageButton btnAction;
    protected List<Fragment> fragmentList;

    /**
     * Creates a new empty FlipFragment
     */
    public static FlipFragment newInstance() {
        return new FlipFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flip, container, false);

        // Must run before initActionButton, which reads pager, fragmentList and btnAction set
        // here.
        initContentViews();
        initDesign(this.getClass().getName());
        initActionButton();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The button is rebound only when the fragment is both attached and visible, so a pager
        // page that becomes visible takes over the shared activity button.
        if (isVisible() && isVisibleToUser) {
            initActionButton();
        }
    }

    @Override
    protected void initContentViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        pager = (SMAViewPager) view.findViewById(R.id.pager_flip);

        if (viewController != null) {
            eventIdx = viewController.getIdx();
            List<Integer> baseViewControllerIndex =
                    (List<Integer>) viewController.getDescription(resourceString(R.string.default_view_controllers));

            if (baseViewControllerIndex != null) {
                // Child fragments are built only when the description lists default child
                // controllers; otherwise pager stays empty and fragmentList stays null.
                fragmentList = StructureManager.getOrderedFragmentChildren(viewController, getActivity(), appSessionIdx, appStructure);
                pager.setId(eventIdx);
                // Swiping is disabled, so the action button is the only way to change page.
                pager.swipeable(false);
                pager
                        .fragmentManager(getFragmentManager())
                        .transformer(Transition.FLIP_HORIZONTAL)
                        .setFragments(fragmentList)
                        .create();

                // With 3 children the limit is 2, so every page stays alive off screen and keeps
                // its state while flipping.
                pager.setOffscreenPageLimit(fragmentList.size() - 1);
            }
            // The button belongs to the activity layout rather than this fragment's view, so it is
            // shared with whatever else binds to it.
            btnAction = (ImageButton) getActivity().findViewById(R.id.btn_action);
        }
    }

    @Override
    protected void initDesign(String className) {
    }

    /**
     * This function is used to initialize the flip Icon
     * of this FlipFragment
     * using the children responsible icon
     */
    public void initActionButton() {
        flipIcons = viewController.getChildrenIcons(getActivity(), appStructure);

        //Move the first icon to the end so the button shows the icon of the next page.
        flipIcons.add(flipIcons.remove(0));

        final SwitchTitleView switchTitleView = (SwitchTitleView) getActivity().findViewById(R.id.title);

        if (btnAction != null) {
            // Uses the current page, so after a reconfiguration the icon still matches the page
            // already shown.
            btnAction.setImageDrawable(assetManager.getDrawable(flipIcons.get(pager.getCurrentItem())));
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the last page, for example index 2 of 3, the click wraps to page 0
                    // instead of advancing.
                    if (pager.getCurrentItem() == fragmentList.size() - 1) {
                        pager.setCurrentItem(0);
                        switchTitleView.setText((String) viewController.getOrderedViewControllerChildren(getActivity(), appStructure)
                                .get(0).getDescription(resourceString(R.string.default_title)));
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        // The title is read after setCurrentItem, so it comes from the child at
                        // the new index in the ordered children list.
                        switchTitleView.setText((String) viewController.getOrderedViewControllerChildren(getActivity(), appStructure)
                                .get(pager.getCurrentItem()).getDescription(resourceString(R.string.default_title)));
                    }
                    if (flipIcons != null) {
                        btnAction.setImageDrawable(assetManager.getDrawable(flipIcons.get(pager.getCurrentItem())));
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is turned back to portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
