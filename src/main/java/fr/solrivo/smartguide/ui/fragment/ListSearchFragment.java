/*
 * Base for lists filtered by a search field: it uses the list layout with a SearchView, takes the
 * view controller from the fragment arguments and reloads the list through getDataView(String)
 * whenever the query changes or is submitted. The first load passes an empty constraint, which in
 * the POI search subclass matches every title. initDesign colours and sets the font of parts of
 * the SearchView from optional description keys. Subclasses supply getDataView(String) and
 * onItemClick; the no-argument getDataView gives an empty list, so only the constraint variant
 * yields rows.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.list.SMADataView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ListSearchFragment extends ListFragment {

    protected SearchView searchView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_list_search;
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();

        // Retrieve ViewController
        Bundle extras = getArguments();
        // Without arguments the view controller keeps whatever value it already had.
        if (extras != null) {
            // Getting ViewController
            viewController = (ViewControllerDescription) extras.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // Retrieve search field
        searchView = (SearchView) view.findViewById(R.id.searchView);
        if (searchView != null) {
            // The field starts as an icon; the click listener below expands it.
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit and each text change rebuild the whole list from getDataView rather
                    // than filtering the current rows.
                    listView.reloadData(getDataView(query));
                    // Returning false leaves the SearchView's default handling of the event in
                    // place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    listView.reloadData(getDataView(newText));
                    return false;
                }
            });
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.onActionViewExpanded();
                }
            });
        }

        // Filled once with an empty constraint so the list shows before anything is typed.
        listView.reloadData(getDataView(""));
    }

    @Override
    protected void initDesign(String className) {
        super.initDesign(className);
        Bundle extras = getArguments();
        if (extras != null) {
            // Taking the view controller from the arguments after super.initDesign means the
            // styling below reads the arguments' descriptions.
            viewController = (ViewControllerDescription) extras.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }
        // searchView is only assigned in initContentViews, so if initDesign runs earlier it is
        // null and nothing is styled.
        if (searchView!=null) {
            // The inner views of the platform SearchView are looked up by resource name at run
            // time; getIdentifier returns 0 when a name is unknown.
            int id = getResources().getIdentifier("android:id/search_src_text",null,null);
            EditText searchText = (EditText) searchView.findViewById(id);
            id = getResources().getIdentifier("android:id/search_plate",null,null);
            LinearLayout searchPlate = (LinearLayout) searchView.findViewById(id);
            id = getResources().getIdentifier("android:id/search_close_btn",null,null);
            ImageView searchClose = (ImageView) searchView.findViewById(id);
            id = getResources().getIdentifier("android:id/search_button",null,null);
            ImageView searchButton = (ImageView) searchView.findViewById(id);
            // Each style is applied only when its key is present; values are colour strings for
            // Color.parseColor, such as "#777777".
            if (viewController.getDescription(resourceString(R.string.lexique_color_search_bar_background)) != null) {
                searchView.setBackgroundColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_background))));
            }
            if (viewController.getDescription(resourceString(R.string.lexique_color_search_bar_textcolor)) != null) {
                searchText.setTextColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_textcolor))));
            }
            if (viewController.getDescription(resourceString(R.string.lexique_font_search_bar)) != null) {
                searchText.setTypeface(assetManager.getTypeFace((String) viewController.getDescription(resourceString(R.string.lexique_font_search_bar))));
            }
            if (viewController.getDescription(resourceString(R.string.lexique_color_search_bar_underline)) != null) {
                // SRC_ATOP paints the underline plate's background in the given colour while
                // keeping its shape.
                searchPlate.getBackground().setColorFilter(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_underline))), PorterDuff.Mode.SRC_ATOP);
            }
            if (viewController.getDescription(resourceString(R.string.lexique_color_search_bar_search_button)) != null) {
                // MULTIPLY scales the icon by the colour, so white parts take the colour and dark
                // parts stay dark.
                searchButton.setColorFilter(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_search_button))), PorterDuff.Mode.MULTIPLY);
            }
            if (viewController.getDescription(resourceString(R.string.lexique_color_search_bar_close_button)) != null) {
                searchClose.setColorFilter(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_close_button))), PorterDuff.Mode.MULTIPLY);
            }

            if (viewController.getDescription(resourceString(R.string.lexique_color_search_bar_cursor)) != null) {
                int color = Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_cursor)));
                // Tint the cursor drawables through the hidden TextView/Editor fields
                try
                {
                    // The cursor resource id and the editor's cursor drawables are private
                    // TextView fields, reached by reflection.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    int mCursorDrawableRes = f.getInt(searchText);
                    f = TextView.class.getDeclaredField("mEditor");
                    f.setAccessible(true);
                    Object editor =  f.get(searchText);
                    f = editor.getClass().getDeclaredField("mCursorDrawable");
                    f.setAccessible(true);
                    // Two copies of the cursor drawable are tinted with SRC_IN, which keeps the
                    // cursor's shape and fills it with the colour.
                    Drawable[] drawables= {searchText.getContext().getResources().getDrawable(mCursorDrawableRes), searchText.getContext().getResources().getDrawable(mCursorDrawableRes)};
                    drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    // If any field is absent or inaccessible, the throwable is swallowed and the
                    // cursor keeps its default look.
                    f.set(editor, drawables);
                }
                catch (Throwable ignored){}
            }

        }
    }

    /**
     * Returns the rows matching constraint; it is called with "" for the first load and with the
     * query text afterwards.
     */
    public abstract List<SMADataView> getDataView(String constraint);

    @Override
    public List<SMADataView> getDataView() {
        // Empty, so searchable lists build their rows only through the constraint variant.
        return new ArrayList<>();
    }

    @Override
    public abstract void onItemClick(SMADataView data);

}
