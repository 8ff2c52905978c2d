/*
 * Shows one point of interest as a header image, title, subtitle and HTML body, with loader and
 * error panels, all inside a scroll view. The fragment creates and binds a PoiPresenter in
 * onCreate. Once onCreateView has looked up the layouts, it asks the presenter to load, and the
 * presenter calls loadData and hideLoader back on the same thread. A scroll listener switches the
 * host activity's toolbar between transparent and the primary colour as the header image scrolls
 * past.
 */
package fr.solrivo.smartguide.ui.fragment.poi;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.ui.activity.minor.NavbarActivity;

public class PoiFragment extends Fragment implements PoiPresenter.PresenterInterface {

    private String TAG = PoiFragment.class.getSimpleName();

    private ScrollView scrollLayout;
    private RelativeLayout loaderLayout;
    private LinearLayout textLayout;
    private LinearLayout iconsLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout errorLayout;

    private PoiPresenter poiPresenter;

    /**
     * 0 while the toolbar is transparent, 1 once it has the primary colour; the listener calls the
     * activity only when this flips, not on every scroll event.
     */
    private int scrollState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created and bound here, before onCreateView, so that init below finds this fragment
        // already set as the presenter's view.
        poiPresenter = new PoiPresenter();
        poiPresenter.bind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poi, container, false);

        scrollLayout = (ScrollView)v.findViewById(R.id.fragment_poi_scroll_layout);

        loaderLayout = (RelativeLayout) v.findViewById(R.id.fragment_poi_loader_layout);
        errorLayout = (RelativeLayout) v.findViewById(R.id.fragment_poi_error_layout);
        textLayout = (LinearLayout) v.findViewById(R.id.fragment_poi_text_layout);
        imageLayout = (RelativeLayout) v.findViewById(R.id.fragment_poi_image_layout);
        iconsLayout = (LinearLayout) v.findViewById(R.id.fragment_poi_icons_layout);

        // Must run after every layout field above is assigned, because the presenter calls
        // loadData and hideLoader at once and both use these fields.
        poiPresenter.init();

        scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The host activity must be a NavbarActivity, or this cast throws.
                NavbarActivity navbarActivity = (NavbarActivity)getActivity();
                // With a header 600 px tall, scrolling to 700 sets the primary colour and state 1,
                // and scrolling back to 500 restores transparency and state 0. At exactly 600
                // neither branch runs, so the toolbar keeps its current look.
                if(scrollLayout.getScrollY() < imageLayout.getHeight() && scrollState == 1) {
                    navbarActivity.unsetToolbarBackground(getResources().getColor(R.color.transparent));
                    scrollState = 0;
                } else if(scrollLayout.getScrollY() > imageLayout.getHeight() && scrollState == 0) {
                    scrollState = 1;
                    navbarActivity.setToolbarBackground(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's references to this fragment and the session, then drops the
        // presenter itself.
        poiPresenter.unbind();
        poiPresenter = null;
    }

    @Override
    public void showLoader() {
        Log.d(TAG, "Showing loader");
        loaderLayout.setVisibility(View.VISIBLE);
        // Content panels stay hidden while loading; hideLoader reverses exactly these four
        // visibility changes.
        textLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        iconsLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoader() {
        Log.d(TAG, "Hiding loader");
        textLayout.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.VISIBLE);
        iconsLayout.setVisibility(View.VISIBLE);
        loaderLayout.setVisibility(View.GONE);
    }

    @Override
    public void loadData(POI poi, Drawable drawable) {
        Log.d(TAG, "Loading data");
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.partial_poi_image_imageview);
        imageView.setImageDrawable(drawable);
        TextView titleView = (TextView) textLayout.findViewById(R.id.partial_poi_text_title);
        TextView subtitleView = (TextView) textLayout.findViewById(R.id.partial_poi_text_subtitle);
        TextView bodyView = (TextView) textLayout.findViewById(R.id.partial_poi_text_body);
        // An empty field hides its view instead of leaving a blank line in the layout.
        if (!poi.title.isEmpty()) {
            titleView.setText(poi.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!poi.subtitle.isEmpty()) {
            subtitleView.setText(poi.subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        if (!poi.long_text.isEmpty()) {
            // Html.fromHtml turns the markup into styled spans, which are kept as spannable text
            // in the body view.
            bodyView.setText(new SpannableString(Html.fromHtml(poi.long_text)), TextView.BufferType.SPANNABLE);
        } else {
            bodyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String message) {
        Log.d(TAG, "Displaying error");
        // Only the loader and error panels change here; the text, image and icon panels keep
        // whatever visibility they had.
        loaderLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) errorLayout.findViewById(R.id.partial_error_message);
        textView.setText(message);
    }
}
