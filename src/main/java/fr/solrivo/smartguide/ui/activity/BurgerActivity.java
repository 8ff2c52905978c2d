/*
 * Builds a screen with a drawer menu beside a pager of fragments that cannot be swiped, all taken
 * from the shared appStructure. onCreate wires the views and data first. It then reads the style
 * entry for this class into fields and applies the menu background. bindMenu reads those fields
 * each time a menu row is bound. Tapping a row moves the pager to that row's page.
 */
package fr.solrivo.smartguide.ui.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListListener;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.List;

public class BurgerActivity extends BaseActivity {

  private String TAG = "BurgerActivity";
  /* EventBus */
  protected EventBus bus = EventBus.getDefault();
  /* Views */
  protected SMAViewPager      pager;
  protected DrawerLayout      drawerLayout;
  protected SMAListView     burgerMenu;
  protected List<SMADataView> dataViews;
  /* classStyleDescription */
  protected ClassStyleDescription classStyleDescription;
  // 1 = fit center
  protected int IMAGE_SCALE_TYPE   = 1;
  /**
   * Style values read from the class style entry; each stays null, or 0 for the divider height,
   * when its key is absent. Only the cell backgrounds, title font and title colour are read in
   * this class.
   */
  protected String LIST_BACKGROUND_CELLS ;
  protected String LIST_BACKGROUND_CELLS_SELECTED ;
  protected String LIST_COLOR_CARD ;
  protected String LIST_COLOR_CARD_SELECTED ;
  protected String LIST_COLOR_TITLE ;
  protected String LIST_COLOR_SUBTITLE ;
  protected String LIST_FONT_TITLE ;
  protected String LIST_FONT_SUBTITLE ;
  protected String LIST_HEADER_BACKGROUND ;
  protected String LIST_HEADER_TEXT_COLOR ;
  protected String LIST_HEADER_TEXT_FONT ;
  protected String LIST_FILE_ICON ;
  protected String LIST_COLOR_ICON ;
  protected int LIST_DIVIDER_HEIGHT ;
  protected String LIST_DIVIDER_COLOR ;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initContentViews looks up its views by id.
    setContentView(R.layout.activity_burger);
    // Runs before initDesign, so burgerMenu exists when initDesign sets its background.
    initContentViews();
    initDesign(getClass().getSimpleName());
  }

  /**
   * init Views
   */
  protected void initContentViews() {
    //Navigation bar
    initBurgerNavBar();
    pager        = (SMAViewPager)    findViewById(R.id.pager);
    drawerLayout = (DrawerLayout)    findViewById(R.id.burger_drawer);
    burgerMenu   = (SMAListView) findViewById(R.id.burger_menu_list);
    switchTitleView = (SwitchTitleView)findViewById(R.id.title);

    // Pages follow appStructure.viewControllers, where bindMenu finds the page of a row.
    List<Fragment> fragments = StructureManager.getFragmentList(appStructure, appSessionIdx);
    List<DataTitle> dataTitles = StructureManager.getDataTitleList(this, appStructure);

    //Titles
    switchTitleView.initData(dataTitles, assetManager);

    //Init Menu List (1 = list layout)
    burgerMenu.initData(1, getDataViews(), new SMAListListener() {
      @Override
      public void onBindViewHolder(View view, SMADataView dataView) {
        bindMenu(view, dataView);
      }
    });

    // Content
    pager
        .fragmentManager(getFragmentManager())
        .setFragments(fragments)
        .create();
    // Keeps every other page loaded, so pages keep their state when the menu switches between
    // them; with 4 fragments the limit is 3.
    pager.setOffscreenPageLimit(fragments.size()-1);
    // With swiping off, only setCurrentItem calls change the page, such as the one in a menu row's
    // tap handler.
    pager.swipeable(false);
    }

  protected int getLayout() {
    return R.layout.fragment_list;
  }

  /**
   * Set design view Activity and Menu
   * @param className classname
   */
  protected void initDesign(String className) {
    initDesignNavBar();
    // getClass() gives the runtime class, so a subclass looks up its own simple name first and
    // then its fully qualified name. With neither entry present, every style field keeps its
    // default.
    classStyleDescription = appStructure.getClassStyleDescription(className);
    if(classStyleDescription == null){
      classStyleDescription = appStructure.getClassStyleDescription(getClass().getName());
    }
    if(classStyleDescription != null ){

      // Each key is read twice: once to test for presence and once to take the value. An (int)
      // cast needs an Integer value, and any other type throws ClassCastException.
      if(classStyleDescription.getDescription(resourceString(R.string.list_int_image_scale_type)) != null){
        IMAGE_SCALE_TYPE = (int) classStyleDescription.getDescription(resourceString(R.string.list_int_image_scale_type));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_bkg_cell)) != null){
        LIST_BACKGROUND_CELLS = (String) classStyleDescription.getDescription(resourceString(R.string.list_bkg_cell));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_bkg_cell_selected)) != null){
        LIST_BACKGROUND_CELLS_SELECTED = (String) classStyleDescription.getDescription(resourceString(R.string.list_bkg_cell_selected));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_color_card_bkg)) != null){
        LIST_COLOR_CARD = (String) classStyleDescription.getDescription(resourceString(R.string.list_color_card_bkg));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_color_card_selected_bkg)) != null){
        LIST_COLOR_CARD_SELECTED = (String) classStyleDescription.getDescription(resourceString(R.string.list_color_card_selected_bkg));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_color_cell_title)) != null){
        LIST_COLOR_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.list_color_cell_title));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_color_cell_subtitle)) != null){
        LIST_COLOR_SUBTITLE = (String) classStyleDescription.getDescription(resourceString(R.string.list_color_cell_subtitle));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_font_cell_title)) != null){
        LIST_FONT_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.list_font_cell_title));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_font_cell_subtitle)) != null){
        LIST_FONT_SUBTITLE = (String) classStyleDescription.getDescription(resourceString(R.string.list_font_cell_subtitle));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_bkg_header)) != null){
        LIST_HEADER_BACKGROUND = (String) classStyleDescription.getDescription(resourceString(R.string.list_bkg_header));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_color_header_text)) != null){
        LIST_HEADER_TEXT_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.list_color_header_text));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_font_header_text)) != null){
        LIST_HEADER_TEXT_FONT = (String) classStyleDescription.getDescription(resourceString(R.string.list_font_header_text));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon)) != null){
        LIST_FILE_ICON = (String) classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_color_icon)) != null){
        LIST_COLOR_ICON = (String) classStyleDescription.getDescription(resourceString(R.string.list_color_icon));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_int_divider_height)) != null){
        LIST_DIVIDER_HEIGHT = (int) classStyleDescription.getDescription(resourceString(R.string.list_int_divider_height));
      }
      if(classStyleDescription.getDescription(resourceString(R.string.list_color_divider)) != null){
        LIST_DIVIDER_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.list_color_divider));
      }
      //Background image or color
      String backgroundImage = (String) classStyleDescription.getDescription(resourceString(R.string.list_background));
      if(backgroundImage != null ){
        // A value starting with '#' is treated as a colour; anything else is treated as the name
        // of a drawable asset.
        if(backgroundImage.startsWith("#")){
          burgerMenu.setBackground(assetManager.getColorDrawable(backgroundImage));
        }else{
          burgerMenu.setBackground(assetManager.getDrawable(backgroundImage));
        }
      }
    }

  }

  /**
   * open menu
   */
  @Override
  protected void openBurgerMenu() {
    super.openBurgerMenu();
    // Gravity.START opens the drawer from the leading edge, which is the right side in
    // right-to-left layouts.
    drawerLayout.openDrawer(Gravity.START);
  }

  /**
   * Get List Data View
   */
  protected List<SMADataView> getDataViews() {
    // Row ids are view controller idxs, which bindMenu turns into pager positions.
    return StructureManager.getMenuDataList(this, appStructure);
  }

  /**
   * callback
   * SMAListListener
   */

  private void bindMenu(View view, final SMADataView dataView) {
    LinearLayout row_container = (LinearLayout) view.findViewById(R.id.row_container);
    if(row_container != null){
      // With a selected-cell value, both states use configured backgrounds. Otherwise the pressed
      // state reuses the normal cell background at alpha 100.
      if(LIST_BACKGROUND_CELLS_SELECTED != null){
        row_container.setBackground(
            assetManager.getStateListDrawable()
            .pressed(LIST_BACKGROUND_CELLS_SELECTED)
            .inverse(LIST_BACKGROUND_CELLS)
        );
      }else{
        row_container.setBackground(
            assetManager.getStateListDrawable()
            .pressed(assetManager
                .getDrawable(LIST_BACKGROUND_CELLS).alpha(100))
            .inverse(LIST_BACKGROUND_CELLS)
        );
      }
    }

    ImageView imageView = (ImageView) view.findViewById(R.id.row_image);
    // A null or empty image hides the view with GONE so that it takes no space in the row.
    if(dataView.getImage() != null && !dataView.getImage().equals("")){
      imageView.setVisibility(View.VISIBLE);
      // Codes 0 and 3 both crop to centre, 1 fits centred and 2 fits to the start edge. Any other
      // code keeps the scale type set by the layout.
      switch (IMAGE_SCALE_TYPE) {
        case 0:
          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          break;
        case 1:
          imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
          break;
        case 2:
          imageView.setScaleType(ImageView.ScaleType.FIT_START);
          break;
        case 3:
          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          break;
        default:
          break;
      }
      String imgFileName = Utils.getImageNameToLoad(dataView.getImage(), 0, assetManager);
      imageView.setImageDrawable(assetManager.getDrawable(imgFileName));
    }else{
      imageView.setVisibility(View.GONE);
    }
    TextView title = (TextView) view.findViewById(R.id.row_title);
    if(title != null) {
      // Each of the text, font and colour is set only when it is present, so a missing value keeps
      // the layout's setting.
      if (dataView.getTitle() != null){title.setText(dataView.getTitle());}
      if (LIST_FONT_TITLE != null) {title.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));}
      // Color.parseColor throws IllegalArgumentException for text it does not recognise, so the
      // configured colour must be a form such as #RRGGBB.
      if(LIST_COLOR_TITLE != null){ title.setTextColor(Color.parseColor(LIST_COLOR_TITLE));}
    }
    // A row layout without the container takes the tap on the whole row.
    (row_container != null ? row_container : view).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The row id is the view controller idx; its page is at that idx's position.
        pager.setCurrentItem(appStructure.viewControllers.indexOf(dataView.getId()));
      }
    });
  }

}
