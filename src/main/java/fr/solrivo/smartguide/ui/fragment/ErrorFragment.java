package fr.solrivo.smartguide.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;

/**
 * Page for a POI whose player type has no page of its own: a plain, empty page.
 */
public class ErrorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    @Override
    protected void initContentViews() {
    }

    @Override
    protected void initDesign(String pageName) {
    }
}
