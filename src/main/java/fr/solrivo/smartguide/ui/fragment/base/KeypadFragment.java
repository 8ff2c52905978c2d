/*
 * Abstract numeric keypad screen. It inflates a fixed layout with ten digit buttons, an ok button,
 * a delete button, an input line and a feedback line, then styles them from colours and fonts in
 * the ViewControllerDescription passed in the arguments. Each click edits the input text, which is
 * capped at nine digits, and hands the resulting text to a subclass through onButtonClick, or
 * through onButtonOkClick when ok was pressed. Styling needs the asset manager that the base class
 * sets up in onCreate, and initContentViews must run before initDesign because initDesign styles
 * the buttons that initContentViews collected.
 */
package fr.solrivo.smartguide.ui.fragment.base;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class KeypadFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "KeypadFragment";

    /**
     * Defaults used until initDesign replaces both texts with string resources, which happens only
     * when a view controller description is present.
     */
    protected String TEXT_NO_MATCH = "no match";
    protected String TEXT_NO_INPUT = "no input";


    /**
     * Colour strings in the form accepted by Color.parseColor; initDesign overwrites each one when
     * the description holds a value for its key.
     */
    protected String COLOR_TEXT_ENABLED = "#FFFFFF";
    protected String COLOR_TEXT_DISABLED = "#999999";
    protected String COLOR_TEXT_BUTTON_DELETE = "#999999";
    protected String COLOR_TEXT_ENABLE_BUTTON_OK = "#999999";

    protected String BACKGROUND_BUTTON = "#999999";
    protected String BACKGROUND_BUTTON_OK = "#ABCABC";
    protected String BACKGROUND_BUTTON_DELETE = "#555555";

    protected String BACKGROUND_COLOR = "#FFFFFF";


    /**
     * Holds digits 1 to 9, then 0, then ok; delete is an ImageButton and is kept apart.
     */
    protected List<Button> buttonList;
    protected ImageButton buttonDelete;
    protected TextView textInputView, textFeedbackView;

    protected View view;

    protected ViewControllerDescription viewController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the two init calls, since both look up child views in it.
        view = inflater.inflate(R.layout.fragment_keypad, container, false);

        initContentViews();

        // The concrete subclass name is passed as the page name.
        initDesign(this.getClass().getName());

        return view;
    }

    @Override
    protected void initContentViews() {

        // The description may be absent; viewController then stays null and initDesign keeps every
        // default.
        Bundle extras = getArguments();
        if (extras != null)
            viewController = (ViewControllerDescription) extras.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);


        // Buttons

        Button button_1 = (Button) view.findViewById(R.id.pad_1);
        Button button_2 = (Button) view.findViewById(R.id.pad_2);
        Button button_3 = (Button) view.findViewById(R.id.pad_3);

        Button button_4 = (Button) view.findViewById(R.id.pad_4);
        Button button_5 = (Button) view.findViewById(R.id.pad_5);
        Button button_6 = (Button) view.findViewById(R.id.pad_6);

        Button button_7 = (Button) view.findViewById(R.id.pad_7);
        Button button_8 = (Button) view.findViewById(R.id.pad_8);
        Button button_9 = (Button) view.findViewById(R.id.pad_9);

        Button button_0 = (Button) view.findViewById(R.id.pad_0);

        Button button_ok = (Button) view.findViewById(R.id.pad_ok);

        buttonDelete = (ImageButton) view.findViewById(R.id.pad_delete);


        // The ok button starts disabled; it is still added to the list and given the shared
        // listener below.
        button_ok.setEnabled(false);

        buttonList = new ArrayList<>();
        buttonList.add(button_1);
        buttonList.add(button_2);
        buttonList.add(button_3);
        buttonList.add(button_4);
        buttonList.add(button_5);
        buttonList.add(button_6);
        buttonList.add(button_7);
        buttonList.add(button_8);
        buttonList.add(button_9);
        buttonList.add(button_0);
        buttonList.add(button_ok);

    }

    @Override
    protected void initDesign(String pageName) {

        // Reads the description from the arguments again, so this method does not depend on
        // initContentViews having stored it.
        Bundle extras = getArguments();
        if (extras != null)
            viewController = (ViewControllerDescription) extras.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        if (viewController != null) {

            // Each lookup key is the text of a string resource; a key with no value leaves the
            // field at its default, for example BACKGROUND_COLOR stays #FFFFFF.
            if (viewController.getDescription(resourceString(R.string.keypad_background_color)) != null)
                BACKGROUND_COLOR = (String) viewController.getDescription(resourceString(R.string.keypad_background_color));

            // The fragment background is painted only here, so without a description the view
            // keeps the background it was inflated with.
            view.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));





            // button text : color for enabled and disabled

            if (viewController.getDescription(resourceString(R.string.keypad_color_text_enabled)) != null)
                COLOR_TEXT_ENABLED = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_enabled));

            if (viewController.getDescription(resourceString(R.string.keypad_color_text_disabled)) != null)
                COLOR_TEXT_DISABLED = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_disabled));


            // Button background depending on button

            if (viewController.getDescription(resourceString(R.string.keypad_background_button)) != null)
                BACKGROUND_BUTTON = (String) viewController.getDescription(resourceString(R.string.keypad_background_button));

            if (viewController.getDescription(resourceString(R.string.keypad_background_button_ok)) != null)
                BACKGROUND_BUTTON_OK = (String) viewController.getDescription(resourceString(R.string.keypad_background_button_ok));

            if (viewController.getDescription(resourceString(R.string.keypad_background_button_delete)) != null)
                BACKGROUND_BUTTON_DELETE = (String) viewController.getDescription(resourceString(R.string.keypad_background_button_delete));


            // button text color for some buttons

            if (viewController.getDescription(resourceString(R.string.keypad_color_text_enabled_button_ok)) != null)
                COLOR_TEXT_ENABLE_BUTTON_OK = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_enabled_button_ok));

            if (viewController.getDescription(resourceString(R.string.keypad_color_text_button_delete)) != null)
                COLOR_TEXT_BUTTON_DELETE = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_button_delete));


            TEXT_NO_MATCH = getString(R.string.KEYPAD_NO_MATCH);
            TEXT_NO_INPUT = getString(R.string.KEYPAD_NO_INPUT);



            // input


            textInputView = (TextView) view.findViewById(R.id.pad_input);

            if (textInputView != null) {

                if (viewController.getDescription(resourceString(R.string.keypad_color_input_text)) != null)
                    textInputView.setTextColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.keypad_color_input_text))));

                // The size is read as an Integer and multiplied by the factor that Utils.getDp
                // returns for the activity.
                if (viewController.getDescription(resourceString(R.string.keypad_size_input_text)) != null)
                    textInputView.setTextSize((Integer) viewController.getDescription(resourceString(R.string.keypad_size_input_text)) * Utils.getDp(getActivity()));

            }


            // feedback


            textFeedbackView = (TextView) view.findViewById(R.id.pad_feedback);

            if (textFeedbackView != null) {

                if (viewController.getDescription(resourceString(R.string.keypad_color_feedback_text)) != null)
                    textFeedbackView.setTextColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.keypad_color_feedback_text))));

                // A font is applied only when its name is neither missing nor empty, and it is
                // loaded through the session's asset manager.
                if (viewController.getDescription(resourceString(R.string.keypad_font_feedback_text)) != null &&
                        !viewController.getDescription(resourceString(R.string.keypad_font_feedback_text)).equals(""))
                    textFeedbackView.setTypeface(assetManager.getTypeFace((String) viewController.getDescription(resourceString(R.string.keypad_font_feedback_text))));


            }

        }


        // Buttons : click listener, bold text color and background

        for (Button b : buttonList) {
            // Every button, ok included, uses this fragment as its listener and gets the enabled
            // text colour in bold, whatever its enabled state.
            b.setOnClickListener(this);


            b.setTextColor(Color.parseColor(COLOR_TEXT_ENABLED));
            b.setTypeface(b.getTypeface(), Typeface.BOLD);


            // The ok button gets a fixed pair of greys; every other listed button uses
            // BACKGROUND_BUTTON, with #dddddd as the second colour of each state list.
            if (b.getId() == R.id.pad_ok)
                b.setBackground(Utils.getIconStateList("#777777", "#dddddd", assetManager));
            else
                b.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON, "#dddddd", assetManager));


        }

        // The delete icon is loaded from the assets as delete.png rather than from app resources.
        buttonDelete.setImageDrawable(assetManager.getDrawable("delete.png"));
        buttonDelete.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON_DELETE, "#dddddd", assetManager));



        buttonDelete.setAdjustViewBounds(true);
        buttonDelete.setOnClickListener(this);


        // The views are fetched again because the earlier lookups ran only when a description was
        // present; the input then starts empty and the feedback shows the no-input text.
        textInputView = (TextView) view.findViewById(R.id.pad_input);
        textInputView.setText("");
        textFeedbackView = (TextView) view.findViewById(R.id.pad_feedback);
        textFeedbackView.setText(TEXT_NO_INPUT);
    }

    @Override
    public void onClick(View v) {
        // The views are looked up again on each click rather than read from the cached fields.
        textInputView = (TextView) view.findViewById(R.id.pad_input);
        textFeedbackView = (TextView) view.findViewById(R.id.pad_feedback);

        String text = textInputView.getText().toString();
        boolean okPressed = false;

        // Digits are appended only while fewer than nine characters are shown, so with 123456789 a
        // further digit press changes nothing, while delete and ok still act.
        if (text.length() < 9) {
            if (v.getId() == R.id.pad_1)
                textInputView.setText(text + "1");
            else if (v.getId() == R.id.pad_2)
                textInputView.setText(text + "2");
            else if (v.getId() == R.id.pad_3)
                textInputView.setText(text + "3");
            else if (v.getId() == R.id.pad_4)
                textInputView.setText(text + "4");
            else if (v.getId() == R.id.pad_5)
                textInputView.setText(text + "5");
            else if (v.getId() == R.id.pad_6)
                textInputView.setText(text + "6");
            else if (v.getId() == R.id.pad_7)
                textInputView.setText(text + "7");
            else if (v.getId() == R.id.pad_8)
                textInputView.setText(text + "8");
            else if (v.getId() == R.id.pad_9)
                textInputView.setText(text + "9");
            else if (v.getId() == R.id.pad_0)
                textInputView.setText(text + "0");
        }

        // Delete removes the last character, for example 123 becomes 12; on empty input it does
        // nothing.
        if (v.getId() == R.id.pad_delete) {
            if (text.length() > 0)
                textInputView.setText(text.substring(0, text.length() - 1));
        } else if (v.getId() == R.id.pad_ok) {
            okPressed = true;
        }

        // Read again so the callback receives the text after this click's edit.
        text = textInputView.getText().toString();

        // Exactly one callback runs per click: ok sends the unchanged text to onButtonOkClick, and
        // every other button sends the edited text to onButtonClick.
        if (okPressed)
            onButtonOkClick(text);
        else
            onButtonClick(text);
    }

    /**
     * Called after each digit or delete click with the current input, which may be empty.
     */
    protected abstract void onButtonClick(String text);

    /**
     * Called when ok is clicked, with the input as it stood, possibly empty.
     */
    protected abstract void onButtonOkClick(String text);


}
