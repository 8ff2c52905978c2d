package fr.solrivo.smartguide.widgetcontroller.text.eventbus;

import java.util.List;

/**
 * Posted to replace the titles of the SwitchTitleView whose title has the same event idx.
 */
public class SetSpinnerTitleEvent {
    private List<String> titles;
    private int eventIdx;

    public SetSpinnerTitleEvent(List<String> titles, int eventIdx) {
        this.titles = titles;
        this.eventIdx = eventIdx;
    }

    public List<String> getTitles() {
        return titles;
    }

    public int getEventIdx() {
        return eventIdx;
    }
}
