package fr.solrivo.smartguide.widgetcontroller.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.widgetcontroller.text.adapter.SpinnerAdapter;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;
import fr.solrivo.smartguide.widgetcontroller.text.eventbus.SetSpinnerTitleEvent;
import fr.solrivo.smartguide.widgetcontroller.text.eventbus.SpinnerItemSelectedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is a class used to display a title in an activity or a fragment
 * You can display spinner (title) where the item can be selected
 * You can display text (title) where you define the color, the style and the font of the title
 * Send by event SetSpinnerTitleEvent if the title has to change
 */
public class SwitchTitleView extends FrameLayout {

    private String TAG = "TitleView";
    protected Context context;
    public int currentPosition;
    protected List<DataTitle> titleList;
    public int eventIdx = 0;
    protected EventBus bus;
    public SMAAssetManager assetManager;
    public int TITLE_SWITCH_FIRST_TITLE_SELECTED = 0;
    public String TITLE_SWITCH_TEXT_COLOR = "#000000";
    public String DROP_DOWN_TITLE_COLOR = "#000000";
    public String BACKGROUND_DROPDOWN_COLOR = "#FFFFFF";
    public String TITLE_SWITCH_TEXT_FONT = "";
    public String DROP_DOWN_COLOR_DIVIDER = "#555555";
    public String DROP_DOWN_COLOR_VALIDATE = "#000000";
    public String COLOR_SPINNER_ON_OFF = "#000000";

    public SwitchTitleView(Context context) {
        super(context);
        this.context = context;
        bus = EventBus.getDefault();
    }

    public SwitchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bus = EventBus.getDefault();
    }

    public SwitchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        bus = EventBus.getDefault();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        bus = EventBus.getDefault();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means SetSpinnerTitleEvent is only
        // delivered while this view is in a window.
        bus.register(this);
        // initData must be called before the view is attached, otherwise titleList is still null
        // and no title is shown.
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Initialize the displayed title from the titleList and its first selected index
     */
    protected void init(){

        // A first index at or beyond the list size shows nothing.
        if(titleList != null && titleList.size() > TITLE_SWITCH_FIRST_TITLE_SELECTED){
            setTitle(titleList.get(TITLE_SWITCH_FIRST_TITLE_SELECTED));
        }
    }

    /**
     * Initialize this class
     * @param titleList all title of the Fragment
     * @param assetManager our smart guide asset
     */
    public void initData(List<DataTitle> titleList, SMAAssetManager assetManager){
        this.assetManager = assetManager;
        this.titleList = titleList;
    }

    /**
     * Initialize this class with titles
     * @param assetManager our smart guide asset
     * @param titles the titles of the spinner
     */
    public void initData(SMAAssetManager assetManager, List<String> titles){
        this.assetManager = assetManager;
        titleList = new ArrayList<>();
        titleList.add(new DataTitle(titles, 0, 0));
    }


    /**
     * Initialize this class with a single title
     * @param title the displayed title
     * @param assetManager our smart guide asset
     */
    public void initData(String title, SMAAssetManager assetManager){
        this.assetManager = assetManager;
        titleList = new ArrayList<>();
        titleList.add(new DataTitle(title, 0, 0));
    }

    /**
     * Set DataTitle on this title : Text or spinner
     * @param dataTitle the actual data title
     */
    public void setTitle(DataTitle dataTitle){

        // Only String, List and String[] titles are handled. Any other type leaves the current
        // child view unchanged.
        if(dataTitle.title instanceof String){
            setTextView((String) dataTitle.title);
        }
        else if(dataTitle.title instanceof List){
            setSpinner((List<String>) dataTitle.title, dataTitle.spinnerTitleIdx, dataTitle.idx);
        }
        else if(dataTitle.title instanceof String[]){
            setSpinner(Arrays.asList((String[]) dataTitle.title), dataTitle.spinnerTitleIdx, dataTitle.idx);
        }
    }

    /**
     * Call if a text is the title
     * @param title text of the title
     * @param typeface typeface of this text
     * @param size size of this text
     * @param color color of this text
     */
    public void setTitle(String title, Typeface typeface, float size, String color){
        // setTextView already applies the default color, font and size, so only the given values
        // that differ are applied on top.
        TextView tv = setTextView(title);

        if(typeface != null)
            tv.setTypeface(typeface);

        // The size is in sp, because setTextSize(float) uses scaled pixels.
        tv.setTextSize(size);
        // The color is parsed only when it differs from the default. An invalid color string makes
        // Color.parseColor throw.
        if(color != null && !color.equals(TITLE_SWITCH_TEXT_COLOR))
            tv.setTextColor(Color.parseColor(color));
    }

    /**
     * Set the Text view
     * @param title title of the view
     */
    protected TextView setTextView(String title){

        TextView tv = new TextView(context);
        tv.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The title is interpreted as HTML, so a literal '<' or '&' must be escaped.
        tv.setText(Html.fromHtml(title));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setMaxLines(2);
        tv.setTextColor(Color.parseColor(TITLE_SWITCH_TEXT_COLOR));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // A font is applied only when it is named and the asset manager resolves it. assetManager
        // must not be null in that case.
        if(TITLE_SWITCH_TEXT_FONT != null && !TITLE_SWITCH_TEXT_FONT.equals("") && assetManager.getTypeFace(TITLE_SWITCH_TEXT_FONT) != null)
            tv.setTypeface(assetManager.getTypeFace(TITLE_SWITCH_TEXT_FONT));

        // Any previous text or spinner is removed, so this view always holds exactly one child.
        removeAllViewsInLayout();
        addView(tv);
        return tv;
    }

    /**
     * Set the spinner view
     * @param titles all titles of this spinner
     * @param defaultSelectedPositionIndex the actual title's index displayed in this view
     * @param eventIdx the event registered by this view
     */
    protected void setSpinner(final List<String> titles, int defaultSelectedPositionIndex, final int eventIdx){
        AppCompatSpinner spinner = new AppCompatSpinner(context);
        spinner.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        spinner.setPopupBackgroundDrawable(assetManager.getColorDrawable(BACKGROUND_DROPDOWN_COLOR));
        spinner.setDropDownWidth(Utils.getWindowsWidth(context));

        // Before the first measure the height is 0, so 48 dp is used instead. For example, with a
        // density of 3 this gives 144 px.
        int dropDownHeight = (this.getHeight() == 0 ) ? (int) (48*Utils.getDp(context)) : this.getHeight();
        // The drop-down opens just below this view: the offset is relative to the spinner, which
        // fills it.
        spinner.setDropDownVerticalOffset(dropDownHeight);

        final SpinnerAdapter dataAdapter =
                new SpinnerAdapter(context, R.layout.spinner_main, R.layout.spinner_row_default, R.layout.spinner_row_selected, titles, assetManager);
        dataAdapter.COLOR_DROP_DOWN_TITLE = DROP_DOWN_TITLE_COLOR;
        dataAdapter.COLOR_TITLE = TITLE_SWITCH_TEXT_COLOR;
        dataAdapter.TITLE_FONT = TITLE_SWITCH_TEXT_FONT;
        dataAdapter.COLOR_DIVIDER = DROP_DOWN_COLOR_DIVIDER;
        dataAdapter.COLOR_VALIDATE = DROP_DOWN_COLOR_VALIDATE;
        dataAdapter.COLOR_DROP_DOWN_BACKGROUND = BACKGROUND_DROPDOWN_COLOR;
        dataAdapter.COLOR_SPINNER_ON_OFF = COLOR_SPINNER_ON_OFF;

        spinner.setAdapter(dataAdapter);

        // A fully transparent background hides the spinner's default frame.
        spinner.setBackgroundDrawable(assetManager.getColorDrawable("#00000000"));
        spinner.setSelection(defaultSelectedPositionIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                currentPosition = position;
                // The event carries the spinner's eventIdx, the selected position and the item
                // count.
                SpinnerItemSelectedEvent event = new SpinnerItemSelectedEvent(eventIdx, currentPosition, titles.size());
                bus.post(event);
                // Stores the selection so that titleList reflects what the spinner currently
                // shows.
                DataTitle dataTitle = new DataTitle(titles, eventIdx, currentPosition);
                replaceDataTitleAtPosition(dataTitle);
                dataAdapter.setCurrentPosition(currentPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        removeAllViews();
        addView(spinner);
    }

    /**
     * If your data has to change after (event), you can call this method
     * @param dataTitle your new dataTitle
     */
    public void replaceDataTitleAtPosition(DataTitle dataTitle){
        // Every entry with a matching idx is replaced, not just the first one. If nothing matches,
        // the list is unchanged.
        int i = 0;
        while(i < titleList.size()){
            if(dataTitle.idx == titleList.get(i).idx){
                titleList.set(i, dataTitle);
            }
            ++i;
        }
    }

    public void setText(String text){
        setTextView(text);
    }

    /**
     * Change your title Data (spinner or text) if your view receive the event
     * You have to send the event with new SetSpinnerTitleEvent(titles, Identifier of your event);
     * @param event your event
     */
    public void onEvent(SetSpinnerTitleEvent event){
        int i = 0;
        // A view given its text by setText alone has no titleList and takes no such event.
        while(titleList != null && i < titleList.size()){
            if(event.getEventIdx() == titleList.get(i).idx){
                List<String> titles = event.getTitles();
                // Several titles rebuild a spinner positioned on its first item. A single title
                // becomes plain text. An empty list changes nothing.
                if(titles.size() > 1){
                    replaceDataTitleAtPosition(new DataTitle(titles, event.getEventIdx(), 0));
                    setTitle(new DataTitle(titles, event.getEventIdx(), 0));
                }
                else if(titles.size() == 1){
                    replaceDataTitleAtPosition(new DataTitle(titles.get(0), event.getEventIdx(), 0));
                    setTitle(new DataTitle(titles.get(0), event.getEventIdx(), 0));
                }
            }
            ++i;
        }
    }

}
