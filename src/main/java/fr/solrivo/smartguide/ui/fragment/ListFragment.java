/*
 * Builds a configurable list or grid screen. onCreateView inflates the layout and reads a
 * ViewControllerDescription from the fragment arguments. It hands the subclass's items to an
 * SMAListView, then copies any styling overrides from the same description into the protected
 * fields. Each time the list binds a cell, onBindView picks a bind method from the item's layout
 * id, and that method styles the row's background, image, title, subtitle and icon from those
 * shared fields. Subclasses supply the items through getDataView and react to taps through
 * onItemClick. Some bind methods write IMAGE_SIZE, so a value set while binding one cell carries
 * over to every later cell.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListListener;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.glide.SMAFile;

import java.util.List;

/**
 * Base for screens whose content is a list of SMADataView items. A subclass may swap the screen
 * layout through getLayout, but that layout must still hold a view with id list (an SMAListView)
 * and one with id background (a LinearLayout), since both are looked up without null checks once a
 * view controller is present.
 */
public abstract class ListFragment extends BaseFragment {

	/**
	 * Used only for the two error logs written when the arguments carry no view controller.
	 */
	private String TAG = "ListFragment";
	
	/**
	 * Root inflated in onCreateView; the lookups for the list and the background start from it, so
	 * it must be set before initContentViews and initDesign run.
	 */
	protected View view;
	protected LinearLayout backgroundView;

	/**
	 * Stays null when the arguments are missing or lack the entry; then neither the list nor the
	 * design is set up and only an error is logged.
	 */
	protected ViewControllerDescription viewController;

	/**
	 * A value of 1 keeps the one-column list; anything above 1 turns on the grid side margins in
	 * initListView and the press darkening on each cell.
	 */
	protected int nbColumns = 1;
	
	protected SMAListView listView;

	// Design
	protected String BACKGROUND_IMAGE = "";
	/**
	 * Parsed with Color.parseColor, so it must be in a form that method accepts, such as "#rrggbb"
	 * or "#aarrggbb".
	 */
	protected String BACKGROUND_COLOR = "#ffffff";

	// Valeurs par défaut de la liste
	protected String LIST_BACKGROUND_CELLS_IMAGE = "";
	/**
	 * Used only when LIST_BACKGROUND_CELLS_IMAGE is empty; setBackground takes its last six
	 * characters to build the pressed color, so it needs at least six hex digits.
	 */
	protected String LIST_BACKGROUND_CELLS_COLOR = "#ffffff";
	protected String LIST_COLOR_TITLE = "#000000";
	protected String LIST_COLOR_SUBTITLE = "#555555";
	protected String LIST_FONT_TITLE = null;
	protected String LIST_FONT_SUBTITLE = null;
	protected int LIST_SIZE_TITLE = 15;
	protected int LIST_SIZE_SUBTITLE = 12;
	/**
	 * Base icon name; a pressed variant is looked up by cutting the name at its first dot and
	 * adding "_selected.png", so "icon_cellule.png" pairs with "icon_cellule_selected.png".
	 */
	protected String LIST_FILE_ICON = "icon_cellule.png";
	/**
	 * Added unchanged to the bottom margin of the image card in bindDefault, which spaces the rows
	 * apart.
	 */
	protected int LIST_BACKGROUND_DIVIDER_HEIGHT = 0;
	/**
	 * Values 0 and 3 select CENTER_CROP, 1 selects FIT_CENTER and 2 selects FIT_START; any other
	 * value keeps the scale type from the cell layout.
	 */
	protected int IMAGE_SCALE_TYPE = 1; // fit center
	protected int IMAGE_CORNER_RADIUS = 0;
	protected int IMAGE_MARGIN = 0;
	/**
	 * A value of 0 means unset. bindDefault replaces it with 96 and bindCard with 220, and both
	 * write this field, so the first value written stays in place for every later cell of either
	 * kind.
	 */
	protected int IMAGE_SIZE = 0;
	protected String LIST_HEADER_BACKGROUND = "#000000";
	/**
	 * Target height of a header row; bindHeader turns it into top and bottom padding.
	 */
	protected int LIST_HEADER_SIZE = 20; // dp
	protected String LIST_HEADER_TEXT_COLOR = "#ffffff";
	protected String LIST_HEADER_TEXT_FONT = null; // Default
	protected int LIST_HEADER_TEXT_SIZE = 12; // sp

	/**
	 * Flat background of the glossary cards drawn by bindLexique.
	 */
	protected String LIST_GLOSSARY_COLOR_CARD = "#ffffff";
	protected String LIST_GLOSSARY_COLOR_CARD_SELECTED = "#cccccc";

	/**
	 * Card color for Pinterest-style rows, parsed with Color.parseColor in bindPinterestList.
	 */
	protected String PINTEREST_CARD_BACKGROUND = "#ffffff";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(getLayout(), container, false);
		
		// Order matters here. initContentViews loads the view controller and the column count.
		// initDesign fills the style fields and the screen background. initListView reads
		// nbColumns and IMAGE_MARGIN, so it has to run last.
		initContentViews();
		initDesign(getClass().getSimpleName());
		initListView();
		
		return view;
	}

	/**
	 * Reads the view controller, sets the column count and registers the items and the binding
	 * listener with the list; getDataView is called once here and its result goes straight to
	 * initData.
	 */
	@Override
	protected void initContentViews() {
		Bundle bundle = getArguments();
		if(bundle != null) {
			// getSerializable returns null when the key is absent, which leads to the error branch
			// below.
			viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
		}

		if(viewController != null) {

			// The view with id list must be an SMAListView or this cast throws.
			listView = (SMAListView) view.findViewById(R.id.list);

			// The stored value must be an Integer for the cast to succeed; a missing key gives 1.
			// The lookup runs twice, once to test and once to read.
			nbColumns = viewController.getDescription(resourceString(R.string.list_int_grid_column)) != null ?  (int) viewController.getDescription(resourceString(R.string.list_int_grid_column)) : 1 ;

			// The listener reads the style fields when each cell is bound, not when it is
			// registered, so values that initDesign fills in after this call apply to every bind
			// that follows.
			listView.initData(nbColumns, getDataView(), new SMAListListener() { 
				
				// The cell is styled first, then given its click listener; attaching that listener
				// marks the view clickable again, so the setClickable(false) in bindHeader does
				// not hold on its own.
				@Override
				public void onBindViewHolder(View itemView, final SMADataView dataView) {

					ListFragment.this.onBindView(itemView, dataView);

					// A fresh listener is set on every bind, replacing any listener left from an
					// earlier bind of the same view, so a tap always reports the item shown now.
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ListFragment.this.onItemClick(dataView);
						}
					});

					// Only grid cells get the touch feedback; list rows rely on their background
					// selectors instead.
					if(nbColumns > 1) { // Grid
						// darken the image while it is touched
						itemView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								ImageView imageView = (ImageView) v.findViewById(R.id.row_image);
								// A cell without an image, or whose image has not loaded yet, has no
								// drawable to darken.
								if(imageView != null && imageView.getDrawable() != null) {
									// The filter is set on the drawable itself, and invalidate
									// makes the change show at once.
									switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											// SRC_ATOP paints the translucent black only over the
											// image's own pixels, so transparent areas stay
											// untouched.
											imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
											imageView.invalidate();
											break;
										case MotionEvent.ACTION_UP:
										// Release and cancel both clear the filter, so a press
										// that ends in a scroll away does not leave the image
										// dark.
										case MotionEvent.ACTION_CANCEL:
											imageView.getDrawable().clearColorFilter();
											imageView.invalidate();
											break;
									}
								}
								// Returning false leaves the event unconsumed, so the view's
								// normal touch handling still runs and the click listener above
								// still fires.
								return false;
							}
						});
					}
				}
			});
		}
		else {
			Log.e(TAG, "Error initContentViews : No view controller in structure");
		}
		
	}

	/**
	 * Overrides each style default only when the description holds that key, and otherwise keeps
	 * the field's initial value. Integer keys must hold Integer values and the other keys String
	 * values, or the casts throw ClassCastException.
	 */
	@Override
	protected void initDesign(String classname) {
		Bundle bundle = getArguments();
		// The reload runs only while the field is still null; with the same arguments it finds the
		// same value that initContentViews found.
		if(bundle != null && viewController == null) {
			viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
		}

		if(viewController != null) {

			// Images design
			// Scale type
			if(viewController.getDescription(resourceString(R.string.list_int_image_scale_type)) != null) {
				IMAGE_SCALE_TYPE = (int) viewController.getDescription(resourceString(R.string.list_int_image_scale_type));
			}
			// Corner radius
			if(viewController.getDescription(resourceString(R.string.list_int_image_radius)) != null) {
				IMAGE_CORNER_RADIUS = (int) viewController.getDescription(resourceString(R.string.list_int_image_radius));
			}
			// Margin / Padding
			if(viewController.getDescription(resourceString(R.string.list_int_image_margin)) != null) {
				IMAGE_MARGIN = (int) viewController.getDescription(resourceString(R.string.list_int_image_margin));
			}
			// Image size
			if(viewController.getDescription(resourceString(R.string.list_int_image_size)) != null) {
				IMAGE_SIZE = (int) viewController.getDescription(resourceString(R.string.list_int_image_size));
			}

			/*********** Cellule ***********/
			// Background cellule
			if(viewController.getDescription(resourceString(R.string.list_bkg_cell_image)) != null) {
				LIST_BACKGROUND_CELLS_IMAGE = (String) viewController.getDescription(resourceString(R.string.list_bkg_cell_image));
			}
			// Background cellule
			if(viewController.getDescription(resourceString(R.string.list_bkg_cell_color)) != null) {
				LIST_BACKGROUND_CELLS_COLOR = (String) viewController.getDescription(resourceString(R.string.list_bkg_cell_color));
			}
			// Glossaire background color
			if(viewController.getDescription(resourceString(R.string.list_color_card_bkg)) != null) {
				LIST_GLOSSARY_COLOR_CARD = (String) viewController.getDescription(resourceString(R.string.list_color_card_bkg));
			}
			// Glossaire selected background color
			if(viewController.getDescription(resourceString(R.string.list_color_card_selected_bkg)) != null) {
				LIST_GLOSSARY_COLOR_CARD_SELECTED = (String) viewController.getDescription(resourceString(R.string.list_color_card_selected_bkg));
			}
			// Color Title
			if(viewController.getDescription(resourceString(R.string.list_color_cell_title)) != null) {
				LIST_COLOR_TITLE = (String) viewController.getDescription(resourceString(R.string.list_color_cell_title));
			}
			// Color Subtitle
			if(viewController.getDescription(resourceString(R.string.list_color_cell_subtitle)) != null) {
				LIST_COLOR_SUBTITLE = (String) viewController.getDescription(resourceString(R.string.list_color_cell_subtitle));
			}
			// Font Title
			if(viewController.getDescription(resourceString(R.string.list_font_cell_title)) != null) {
				LIST_FONT_TITLE = (String) viewController.getDescription(resourceString(R.string.list_font_cell_title));
			}
			// Font Subtitle
			if(viewController.getDescription(resourceString(R.string.list_font_cell_subtitle)) != null) {
				LIST_FONT_SUBTITLE = (String) viewController.getDescription(resourceString(R.string.list_font_cell_subtitle));
			}

			// Size Title
			if(viewController.getDescription(resourceString(R.string.list_size_cell_title)) != null) {
				LIST_SIZE_TITLE = (int) viewController.getDescription(resourceString(R.string.list_size_cell_title));
			}
			// Size Subtitle
			if(viewController.getDescription(resourceString(R.string.list_size_cell_subtitle)) != null) {
				LIST_SIZE_SUBTITLE = (int) viewController.getDescription(resourceString(R.string.list_size_cell_subtitle));
			}

			/*********** Header ***********/
			// Background header
			if(viewController.getDescription(resourceString(R.string.list_bkg_header)) != null) {
				LIST_HEADER_BACKGROUND = (String) viewController.getDescription(resourceString(R.string.list_bkg_header));
			}
			// header Color Title
			if(viewController.getDescription(resourceString(R.string.list_color_header_text)) != null) {
				LIST_HEADER_TEXT_COLOR = (String) viewController.getDescription(resourceString(R.string.list_color_header_text));
			}
			// header Font Title
			if(viewController.getDescription(resourceString(R.string.list_font_header_text)) != null) {
				LIST_HEADER_TEXT_FONT = (String) viewController.getDescription(resourceString(R.string.list_font_header_text));
			}
			// header Size Title
			if(viewController.getDescription(resourceString(R.string.list_size_header_text)) != null) {
				LIST_HEADER_TEXT_SIZE = (int) viewController.getDescription(resourceString(R.string.list_size_header_text));
			}
			// header Size
			if(viewController.getDescription(resourceString(R.string.list_size_header)) != null) {
				LIST_HEADER_SIZE = (int) viewController.getDescription(resourceString(R.string.list_size_header));
			}

			// Icon 
			if(viewController.getDescription(resourceString(R.string.list_file_cell_icon)) != null) {
				LIST_FILE_ICON = (String) viewController.getDescription(resourceString(R.string.list_file_cell_icon));
			}

			// Divider
			if(viewController.getDescription(resourceString(R.string.list_int_divider_height)) != null) {
				LIST_BACKGROUND_DIVIDER_HEIGHT = (int)viewController.getDescription(resourceString(R.string.list_int_divider_height));
			}

			// The background view is looked up only here and must be a LinearLayout with id
			// background.
			backgroundView = (LinearLayout)view.findViewById(R.id.background);

			if(viewController.getDescription(resourceString(R.string.list_background_image)) != null) {
				BACKGROUND_IMAGE = (String) viewController.getDescription(resourceString(R.string.list_background_image));
			}
			if(viewController.getDescription(resourceString(R.string.list_background_color)) != null) {
				BACKGROUND_COLOR = (String) viewController.getDescription(resourceString(R.string.list_background_color));
			}
			
			// The color is applied first, and a non-empty BACKGROUND_IMAGE then replaces the whole
			// background drawable, so the image wins when both are given.
			if(BACKGROUND_COLOR != null) {
				backgroundView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
			}

			if(BACKGROUND_IMAGE != null && !BACKGROUND_IMAGE.equals("")) {
				backgroundView.setBackground(assetManager.getDrawable(BACKGROUND_IMAGE));
			}

			// Read here but used only by bindPinterestList when it binds each card.
			if(viewController.getDescription(resourceString(R.string.list_color_pinterest_card_background)) != null) {
				PINTEREST_CARD_BACKGROUND = (String) viewController.getDescription(resourceString(R.string.list_color_pinterest_card_background));
			}
		}
		else {
			Log.e(TAG, "Error initDesign : No view controller in structure");
		}
	}

	/**
	 * Only grid mode changes anything here; list mode keeps the margins from the layout XML. For
	 * example, if dpToPx returns 16 for IMAGE_MARGIN, the list gets 8 px on the left and 8 px on
	 * the right. listView is always set when nbColumns exceeds 1, because both come from the same
	 * view-controller branch.
	 */
	private void initListView() {
		if(nbColumns > 1) { // Grid
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();  
			layoutParams.setMargins(Utils.dpToPx(getActivity() , IMAGE_MARGIN)/2, 0, Utils.dpToPx(getActivity() , IMAGE_MARGIN)/2, 0); 
			listView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Chooses a bind method from the layout id the item carries. Layouts with no branch of their
	 * own, such as list_main_default_no_margin_image from cell type 6, fall through to
	 * bindDefault. An OutOfMemoryError in any bind step is caught, so that cell stays partly
	 * styled, and System.gc requests a collection before the next bind.
	 */
	public void onBindView(View itemView, SMADataView dataView) {
		try {
			if(dataView.resourceViewIdx == R.layout.list_row_header) { // TODO : recuperer le id direct de la cellule et pas via le layout
				bindHeader(itemView, dataView);
			} else if(dataView.resourceViewIdx == R.layout.list_row_default) {
				bindDefault(itemView, dataView);
			} else if(dataView.resourceViewIdx == R.layout.list_row_card) {
				bindCard(itemView, dataView);
			} else if(dataView.resourceViewIdx == R.layout.list_row_menu) {
				bindMenu(itemView, dataView);
			} else if(dataView.resourceViewIdx == R.layout.list_row_card_lexique) {
				bindLexique(itemView, dataView);
			} else if(dataView.resourceViewIdx == R.layout.list_grid_default) {
				bindDefaultGrid(itemView, dataView);
			} else if(dataView.resourceViewIdx == R.layout.list_row_no_image) {
				bindNoImage(itemView, dataView);
			} else if(dataView.resourceViewIdx == R.layout.list_row_pinterest) {
				bindPinterestList(itemView, dataView);
			} else {
				// Default
				bindDefault(itemView, dataView);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * Subclasses can override this to use another screen layout, as long as it keeps the list and
	 * background views.
	 */
	protected int getLayout() {
		return R.layout.fragment_list;
	}

	/**
	 * Maps a numeric cell type to a row layout. Types 0 to 7 are list rows, 101 is the grid cell,
	 * and any other value falls back to list_row_default.
	 */
	protected int getCellLayout(int cellType) {
		switch (cellType) {
		case 0:
			return R.layout.list_row_header;
		case 1:
			return R.layout.list_row_default;
		case 2:
			return R.layout.list_row_card;
		case 3:
			return R.layout.list_row_menu;
		case 4:
			return R.layout.list_row_card_lexique;
		case 5: // no image
			return R.layout.list_row_no_image;
		case 6:
			return R.layout.list_main_default_no_margin_image;
		case 7: // Pinterest style
			return R.layout.list_row_pinterest;
		case 101:
			return R.layout.list_grid_default;
		default:
			return R.layout.list_row_default;
		}
	}

	/******************************************************************/
	/******************** Binding cells **********************/
	/******************************************************************/

	private void setBackground (Object tourIdx, Object idx, LinearLayout rowContainer) {
		// There are three cases. An empty image name gives a color selector. A name not starting
		// with "#" gives an image selector. A name starting with "#" sets nothing, so the layout's
		// own background stays.
		if(LIST_BACKGROUND_CELLS_IMAGE == null || LIST_BACKGROUND_CELLS_IMAGE.equals("")) {
			String color = LIST_BACKGROUND_CELLS_COLOR;
			// The last six digits of the cell color get a "cc" alpha prefix for the pressed state,
			// so "#ffffff" and "#80ffffff" both become "#ccffffff", the color slightly transparent.
			String colorSelected = "#cc" + color.substring(color.length() - 6);
			Drawable states = assetManager.getStateListDrawable()
					.pressed(colorSelected)
					.inverse(color);
			rowContainer.setBackground(states);
		} else if(!LIST_BACKGROUND_CELLS_IMAGE.startsWith("#")) {

			String normal = LIST_BACKGROUND_CELLS_IMAGE;
			String active = LIST_BACKGROUND_CELLS_IMAGE;

			// The name is cut at its first dot, so "cell.png" becomes "cell" before the suffixes
			// below are added; a name without ".png" is used as the base exactly as given.
			if(normal.endsWith(".png")) {
				normal = normal.split("\\.")[0];
				active = normal;
			}

			// Both indices must be Integer objects for the casts; if only one is present, the
			// per-tour and per-poi lookup is skipped.
			if(tourIdx != null && idx != null) {
				int tourIdxInt = (int) tourIdx;
				int idxInt = (int) idx;
				String tourIdxStr = "_tour"+tourIdxInt;
				String idxStr = "_poi"+idxInt;

				// essaye tour+poi
				if(Utils.exists(normal+tourIdxStr+idxStr+".png", assetManager)) {
					normal += tourIdxStr+idxStr+".png";
					active += tourIdxStr+idxStr + "_active.png";
				} // sinon essaye poi
				else if(Utils.exists(normal+idxStr+".png", assetManager)) {
					normal += idxStr+".png";
					active += idxStr + "_active.png";
				} // sinon essaye tour
				else if(Utils.exists(normal+tourIdxStr+".png", assetManager)) {
					normal += tourIdxStr+".png";
					active += tourIdxStr+ "_active.png";
				} // sinon image par défaut
				else {
					normal += ".png";
					active += "_active.png";
				}

				Drawable states = assetManager.getStateListDrawable()
						.pressed(active)
						.inverse(normal);
				rowContainer.setBackground(states);

			} else {
				// Without indices, the base name always gets ".png" for the normal state and
				// "_active.png" for the pressed state.
				normal += ".png";
				active += "_active.png";

				Drawable states = assetManager.getStateListDrawable()
						.pressed(active)
						.inverse(normal);
				rowContainer.setBackground(states);
			}
		}
	}


	private void bindHeader(View itemView, SMADataView dataView) {

		LinearLayout rowContainer = (LinearLayout) itemView.findViewById(R.id.row_container);

		// A value starting with "#" is treated as a color; any other value is loaded as an asset
		// image.
		if(LIST_HEADER_BACKGROUND != null) {
			if(LIST_HEADER_BACKGROUND.startsWith("#")) {
				rowContainer.setBackground(assetManager.getColorDrawable(LIST_HEADER_BACKGROUND));
			} else {
				rowContainer.setBackground(assetManager.getDrawable(LIST_HEADER_BACKGROUND));
			}
		}

		// The header title is set as plain text, unlike other rows that parse HTML, so markup in
		// it shows as typed.
		TextView title =  (TextView)itemView.findViewById(R.id.row_title);
		if(title != null) {

			if(dataView.getTitle() != null) {
				title.setText(dataView.getTitle());
			}

			if (LIST_HEADER_TEXT_FONT != null) {
				title.setTypeface(assetManager.getTypeFace(LIST_HEADER_TEXT_FONT));
			}

			if (LIST_HEADER_TEXT_COLOR != null) {
				title.setTextColor(Color.parseColor(LIST_HEADER_TEXT_COLOR));
			}
			if (LIST_HEADER_TEXT_SIZE != 0) {
				// setTextSize with a single number uses sp, matching the unit noted on the field.
				title.setTextSize(LIST_HEADER_TEXT_SIZE);
			}

		}

		if(LIST_HEADER_SIZE != 0) {
			// Spreads what is left of the header height over top and bottom padding. For example,
			// if dpToPx returns 40 for the default 20, the padding is (40 - 12) / 2 = 14 px on
			// each side.
			int padding = (Utils.dpToPx(getActivity(), LIST_HEADER_SIZE) - LIST_HEADER_TEXT_SIZE)/2;
			rowContainer.setPadding(0, padding, 0, padding);
		}

		// Disable click on header row
		itemView.setClickable(false);
		// Disabling the view is what keeps taps on a header from reaching onItemClick, even after
		// onBindViewHolder attaches its click listener.
		itemView.setEnabled(false);
	}


	/***********************************
	 * Cellule par défaut avec image ***
	 *********************************/
	private void bindDefault(View itemView, SMADataView dataView) {

		// Background selector
		LinearLayout rowContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
		// Layouts without a row_container skip the background selector.
		if(rowContainer != null) {
			setBackground(dataView.get("tourIdx"), dataView.get("idx"), rowContainer);
		}

		// Image
		ImageView imageView =  (ImageView) itemView.findViewById(R.id.row_image);
		// A null or empty image hides the view with GONE so the text can take the space; row_image
		// must exist in the layout, since it is used without a null check.
		if(dataView.getImage() != null && !dataView.getImage().equals("")) { 
			imageView.setVisibility(View.VISIBLE);

			// Scale type
			switch(IMAGE_SCALE_TYPE) {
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
			}

			// Names starting with "http" are loaded by Glide from the network. Other names are
			// resolved through Utils.getImageNameToLoad, here with 1 as its second argument, and
			// read from the asset manager through SMAFile.
			if(dataView.getImage().startsWith("http")) {
				Glide.with(getActivity()).
				load(dataView.getImage()).
				into(imageView);
			} else {
				Glide.with(getActivity()).
				load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 1, assetManager), assetManager)).
				into(imageView);
			}

			// Corners
			CardView imageCard = (CardView) itemView.findViewById(R.id.image_card);
			int size = 96;
			// This writes the shared field, not a local, so the 96 also applies to every later
			// cell of any kind.
			if(IMAGE_SIZE == 0) {
				IMAGE_SIZE = size;
			}
			if(imageCard != null) {
				// Margins
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imageCard.getLayoutParams();
				ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();

				// For example, if dpToPx returns 192 for size 96 and 16 for the margin, the card
				// gets 16 px margins plus the divider height at the bottom, and the image is 176
				// px square.
				if(IMAGE_MARGIN != 0) {
					int margin = Utils.dpToPx(getActivity() , IMAGE_MARGIN);
					marginParams.setMargins(margin, margin, margin, margin+LIST_BACKGROUND_DIVIDER_HEIGHT); // Interligne
					imageParams.height = Utils.dpToPx(getActivity() , IMAGE_SIZE) - margin;
					imageParams.width = Utils.dpToPx(getActivity() , IMAGE_SIZE) - margin;
				} else { // Par défaut (pas de margin)
					// Without a margin the card sits flush on every side except for 8 dp on the
					// right, which keeps the image apart from the text.
					marginParams.setMargins(0, 0, Utils.dpToPx(getActivity() , 8), 0+LIST_BACKGROUND_DIVIDER_HEIGHT); // Interligne		
					imageParams.height = Utils.dpToPx(getActivity() , IMAGE_SIZE);
					imageParams.width = Utils.dpToPx(getActivity() , IMAGE_SIZE);
				}

				imageCard.setLayoutParams(marginParams);
				// The radius is given in dp and converted to pixels for CardView.
				imageCard.setRadius(Utils.dpToPx(getActivity() , IMAGE_CORNER_RADIUS));

				imageView.setLayoutParams(imageParams);
			}

		} else {
			imageView.setVisibility(View.GONE);
		}

		// Design text
		TextView title =  (TextView)itemView.findViewById(R.id.row_title);
		if(title != null) {

			if(dataView.getTitle() != null) {
				// The title is parsed as HTML so simple tags in the data render as styling.
				title.setText(Html.fromHtml(dataView.getTitle()));
			}
			if (LIST_FONT_TITLE != null) {
				title.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
			}
			if (LIST_COLOR_TITLE != null) {
				title.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
			}
			if (LIST_SIZE_TITLE != 0) {
				title.setTextSize(LIST_SIZE_TITLE);
			}
		}
		TextView subtitle =  (TextView)itemView.findViewById(R.id.row_subtitle);
		if(title != null) {

			if(dataView.getSubtitle() != null) {
				// The Java literal "\\n" is a backslash followed by n, so line breaks stored as
				// that escape text in the data become real line separators before the HTML parse.
				subtitle.setText(Html.fromHtml(dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"))));
			}
			if (LIST_FONT_SUBTITLE != null) {
				subtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
			}
			if (LIST_COLOR_SUBTITLE != null) {
				subtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
			}
			if (LIST_SIZE_SUBTITLE != 0) {
				subtitle.setTextSize(LIST_SIZE_SUBTITLE);
			}
		}

		// Icon design
		ImageView icon = (ImageView) itemView.findViewById(R.id.row_icon);	

		if(LIST_FILE_ICON != null) {
			// A non-null stream for the "_selected" file means a pressed variant exists, and a
			// two-state drawable is built; otherwise the plain icon is shown. row_icon must exist
			// whenever LIST_FILE_ICON is set.
			if(assetManager.getInputStream(LIST_FILE_ICON.split("\\.")[0]+"_selected.png") != null) {// selectable image
				Drawable states = assetManager.getStateListDrawable()
						.pressed(LIST_FILE_ICON.split("\\.")[0]+"_selected.png")
						.inverse(LIST_FILE_ICON);

				icon.setImageDrawable(states);

			} else {
				icon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
			}
		}
	}

	/***********************************
	 * Cellule par défaut sans image
	 *********************************/
	private void bindNoImage(View itemView, SMADataView dataView) {

		// Background selector
		LinearLayout rowContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
		// Same background selector as the default row, including the per-tour and per-poi lookup.
		if(rowContainer != null) {

			setBackground(dataView.get("tourIdx"), dataView.get("idx"), rowContainer);
		}

		// Image
		ImageView imageView =  (ImageView) itemView.findViewById(R.id.row_image);
		// INVISIBLE, unlike GONE, keeps the image's space, so the text stays aligned with rows
		// that show an image.
		imageView.setVisibility(View.INVISIBLE);

		// Design text
		TextView title =  (TextView)itemView.findViewById(R.id.row_title);
		if(title != null) {

			if(dataView.getTitle() != null) {
				title.setText(Html.fromHtml(dataView.getTitle()));
			}
			if (LIST_FONT_TITLE != null) {
				title.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
			}
			if (LIST_COLOR_TITLE != null) {
				title.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
			}
			if (LIST_SIZE_TITLE != 0) {
				title.setTextSize(LIST_SIZE_TITLE);
			}
		}
		TextView subtitle =  (TextView)itemView.findViewById(R.id.row_subtitle);
		if(title != null) {

			if(dataView.getSubtitle() != null) {
				subtitle.setText(Html.fromHtml(dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"))));
			}
			if (LIST_FONT_SUBTITLE != null) {
				subtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
			}
			if (LIST_COLOR_SUBTITLE != null) {
				subtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
			}
			if (LIST_SIZE_SUBTITLE != 0) {
				subtitle.setTextSize(LIST_SIZE_SUBTITLE);
			}
		}

		// Icon design
		ImageView icon = (ImageView) itemView.findViewById(R.id.row_icon);	

		if(LIST_FILE_ICON != null) {
			if(assetManager.getInputStream(LIST_FILE_ICON.split("\\.")[0]+"_selected.png") != null) {// selectable image
				Drawable states = assetManager.getStateListDrawable()
						.pressed(LIST_FILE_ICON.split("\\.")[0]+"_selected.png")
						.inverse(LIST_FILE_ICON);

				icon.setImageDrawable(states);

			} else {
				icon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
			}
		}
	}


	/***********************************
	 * Cellule en CARD 
	 *********************************/
	private void bindCard(View itemView, SMADataView dataView) {

		// Background selector
		LinearLayout rowContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
		// Card rows share the background selector logic of the other rows.
		if(rowContainer != null) {
			setBackground(dataView.get("tourIdx"), dataView.get("idx"), rowContainer);
		}

		// Image
		ImageView imageView =  (ImageView) itemView.findViewById(R.id.row_image);
		if(dataView.getImage() != null && !dataView.getImage().equals("")) { 
			imageView.setVisibility(View.VISIBLE);

			// Scale type
			switch(IMAGE_SCALE_TYPE) {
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
			}

			if(dataView.getImage().startsWith("http")) {
				Glide.with(getActivity()).
				load(dataView.getImage()).
				into(imageView);
			} else {
				Glide.with(getActivity()).
				load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 1, assetManager), assetManager)).
				into(imageView);
			}
		} else {
			imageView.setVisibility(View.GONE);
		}

		// Custom dimensions global
		if(IMAGE_SIZE == 0) { // si pas taille unique
			// Like bindDefault, this writes the shared field, so 220 stays for all later cells
			// unless a size came from the description.
			IMAGE_SIZE = 220;
		}

		// Corners/ Margins
		CardView imageCard = (CardView) itemView.findViewById(R.id.image_card);
		// image_card is used here without a null check, so every card layout must contain it.
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imageCard.getLayoutParams();

		// With a margin of 0, the margins from the card layout stay unchanged.
		if(IMAGE_MARGIN != 0) {
			int margin = Utils.dpToPx(getActivity() , IMAGE_MARGIN);
			marginParams.setMargins(margin, margin, margin, margin);
		} 

		// After the default above, IMAGE_SIZE is never 0, so the card height is always set from
		// it.
		if(IMAGE_SIZE != 0) { // si taille custom
			marginParams.height = Utils.dpToPx(getActivity() , IMAGE_SIZE);
		}

		imageCard.setLayoutParams(marginParams);
		imageCard.setRadius(Utils.dpToPx(getActivity() , IMAGE_CORNER_RADIUS));

		// Design text
		TextView title =  (TextView)itemView.findViewById(R.id.row_title);
		if(title != null) {

			if(dataView.getTitle() != null) {
				title.setText(Html.fromHtml(dataView.getTitle()));
			}
			if (LIST_FONT_TITLE != null) {
				title.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
			}
			if (LIST_COLOR_TITLE != null) {
				title.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
			}
			if (LIST_SIZE_TITLE != 0) {
				title.setTextSize(LIST_SIZE_TITLE);
			}
		}
		TextView subtitle =  (TextView)itemView.findViewById(R.id.row_subtitle);
		if(title != null) {

			if(dataView.getSubtitle() != null) {
				subtitle.setText(Html.fromHtml(dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"))));
			}
			if (LIST_FONT_SUBTITLE != null) {
				subtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
			}
			if (LIST_COLOR_SUBTITLE != null) {
				subtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
			}
			if (LIST_SIZE_SUBTITLE != 0) {
				subtitle.setTextSize(LIST_SIZE_SUBTITLE);
			}
		}

		// Icon design
		ImageView icon = (ImageView) itemView.findViewById(R.id.row_icon);	

		if(LIST_FILE_ICON != null) {
			if(assetManager.getInputStream(LIST_FILE_ICON.split("\\.")[0]+"_selected.png") != null) {// selectable image
				Drawable states = assetManager.getStateListDrawable()
						.pressed(LIST_FILE_ICON.split("\\.")[0]+"_selected.png")
						.inverse(LIST_FILE_ICON);

				icon.setImageDrawable(states);

			} else {
				icon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
			}
		}
	}

	/***********************************
	 * Cellule menu
	 *********************************/
	private void bindMenu(View itemView, SMADataView dataView) {

		// Background selector
		LinearLayout rowContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
		if(rowContainer != null) {
			setBackground(dataView.get("tourIdx"), dataView.get("idx"), rowContainer);
		}

		// Image
		ImageView imageView =  (ImageView) itemView.findViewById(R.id.row_image);
		if(dataView.getImage() != null && !dataView.getImage().equals("")) { 
			imageView.setVisibility(View.VISIBLE);

			// Scale type
			switch(IMAGE_SCALE_TYPE) {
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


			}

			// Menu images are loaded directly from assets rather than through Glide, so "http"
			// names are not fetched. Menu rows also skip the subtitle, the title size and the
			// icon.
			imageView.setImageDrawable(assetManager.getDrawable(dataView.getImage()));

		} else {
			imageView.setVisibility(View.GONE);
		}
		// Design text
		TextView title =  (TextView)itemView.findViewById(R.id.row_title);
		if(title != null) {

			if(dataView.getTitle() != null) {
				title.setText(Html.fromHtml(dataView.getTitle()));
			}
			if (LIST_FONT_TITLE != null) {
				title.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
			}
			if (LIST_COLOR_TITLE != null) {
				title.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
			}
		}
	}

	/***********************************
	 * Cellule en CARD lexique
	 *********************************/
	private void bindLexique(View itemView, SMADataView dataView) {

		// Background selector
		LinearLayout rowContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
		if(rowContainer != null) {
			// Glossary cards get a flat color with no pressed state, unlike the selectors used by
			// the other rows.
			rowContainer.setBackground(assetManager.getColorDrawable(LIST_GLOSSARY_COLOR_CARD));
		}

		// Image
		ImageView imageView =  (ImageView) itemView.findViewById(R.id.row_image);
		if(dataView.getImage() != null && !dataView.getImage().equals("")) { 
			imageView.setVisibility(View.VISIBLE);

			// Scale type
			switch(IMAGE_SCALE_TYPE) {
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
			}

			if(dataView.getImage().startsWith("http")) {
				Glide.with(getActivity()).
				load(dataView.getImage()).
				into(imageView);
			} else {
				Glide.with(getActivity()).
				load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 0, assetManager), assetManager)).
				into(imageView);
			}

		} else {
			imageView.setVisibility(View.GONE);
		}

		// Design text
		TextView title =  (TextView)itemView.findViewById(R.id.row_title);
		// Only font and color are applied to glossary text; the size fields are not used.
		if(title != null) {

			if(dataView.getTitle() != null) {
				title.setText(Html.fromHtml(dataView.getTitle()));
			}
			if (LIST_FONT_TITLE != null) {
				title.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
			}
			if (LIST_COLOR_TITLE != null) {
				title.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
			}
		}
		TextView subtitle =  (TextView)itemView.findViewById(R.id.row_subtitle);
		if(title != null) {

			if(dataView.getSubtitle() != null) {
				subtitle.setText(Html.fromHtml(dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"))));
			}
			if (LIST_FONT_SUBTITLE != null) {
				subtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
			}
			if (LIST_COLOR_SUBTITLE != null) {
				subtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
			}
		}

	}

	/***********************************
	 * Default image in grid cell
	 *********************************/
	private void bindDefaultGrid(View itemView, SMADataView dataView) {

		// Image
		ImageView imageView =  (ImageView) itemView.findViewById(R.id.row_image);
		// image_card and grid_layout are used without null checks whenever the item has an image.
		CardView imageCard = (CardView) itemView.findViewById(R.id.image_card);

		if(dataView.getImage() != null && !dataView.getImage().equals("")) { 
			imageView.setVisibility(View.VISIBLE);

			// Scale type
			switch(IMAGE_SCALE_TYPE) {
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
			}

			// The radius and the padding below are passed straight to setRadius and setPadding,
			// which take pixel values.
			imageCard.setRadius(IMAGE_CORNER_RADIUS);

			LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.grid_layout);
			mainLayout.setPadding(IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN);

			if(dataView.getImage().startsWith("http")) {
				Glide.with(getActivity()).
				load(dataView.getImage()).
				into(imageView);
			} else {
				// Grid images use 2 as the second argument to getImageNameToLoad.
				Glide.with(getActivity()).
				load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 2, assetManager), assetManager)).
				into(imageView);
			}


		} else {
			imageView.setVisibility(View.GONE);
		}

	}

	/***********************************
	 * Cellule style Pinterest
	 *********************************/
	private void bindPinterestList(View itemView, SMADataView dataView) {

		// In this layout row_container is a CardView, while the other row layouts use a
		// LinearLayout under the same id.
		CardView card = (CardView) itemView.findViewById(R.id.row_container);
		card.setCardBackgroundColor(Color.parseColor(PINTEREST_CARD_BACKGROUND));

		// Image
		ImageView imageView =  (ImageView) itemView.findViewById(R.id.row_image);

		if(dataView.getImage() != null && !dataView.getImage().equals("")) { 
			// A recycled cell may have hidden its image for an earlier row.
			imageView.setVisibility(View.VISIBLE);

			if(dataView.getImage().startsWith("http")) {
				Glide.with(getActivity()).
				load(dataView.getImage()).
				into(imageView);
			} else {
				Glide.with(getActivity()).
				load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 2, assetManager), assetManager)).
				into(imageView);
			}

		} else {
			imageView.setVisibility(View.GONE);
		}

		// Title
		TextView title =  (TextView)itemView.findViewById(R.id.row_title);

		// An empty title is hidden with GONE so the card shrinks to its content; a visible state
		// is set again for non-empty titles because the view may keep GONE from an earlier bind.
		if(dataView.getTitle() != null && !dataView.getTitle().equals("")) { 
			title.setVisibility(View.VISIBLE);
			title.setText(Html.fromHtml(dataView.getTitle()));
		} else {
			title.setVisibility(View.GONE);
		}

		// Font, color and size are applied even to a hidden title, so the view is already styled
		// when a later bind shows it.
		if (LIST_FONT_TITLE != null) {
			title.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
		}
		if (LIST_COLOR_TITLE != null) {
			title.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
		}
		if (LIST_SIZE_TITLE != 0) {
			title.setTextSize(LIST_SIZE_TITLE);
		}

		// Subtitle
		TextView subtitle =  (TextView)itemView.findViewById(R.id.row_subtitle);

		// Subtitle text gets the same escape-to-line-break handling as the other rows, and the
		// same hide-when-empty rule as the title.
		if(dataView.getSubtitle() != null && !dataView.getSubtitle().equals("")) {
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(Html.fromHtml(dataView.getSubtitle().replace("\\n", System.getProperty("line.separator"))));
		} else {
			subtitle.setVisibility(View.GONE);
		}
		if (LIST_FONT_SUBTITLE != null) {
			subtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
		}
		if (LIST_COLOR_SUBTITLE != null) {
			subtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
		}
		if (LIST_SIZE_SUBTITLE != 0) {
			subtitle.setTextSize(LIST_SIZE_SUBTITLE);
		}

	}

	/******************************************************************/
	/******************** LIST LISTENER **********************/
	/******************************************************************/

	public abstract List<SMADataView> getDataView();

	/**
	 * Called from each cell's click listener with the item bound to that cell; header rows do not
	 * reach it because they are disabled.
	 */
	public abstract void onItemClick(SMADataView dataView);

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Switching to landscape makes the activity request portrait again. This callback only
		// runs when the activity declares that it handles orientation changes itself; otherwise
		// the activity is recreated instead.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
	} 
}
