package fr.solrivo.smartguide.widgetcontroller.text.eventbus;

/**
 * Posted by a SwitchTitleView spinner when one of its count items is selected.
 */
public class SpinnerItemSelectedEvent {
    public final int eventIdx;
    public final int position;
    public final int count;

    public SpinnerItemSelectedEvent(int eventIdx, int position, int count) {
        this.eventIdx = eventIdx;
        this.position = position;
        this.count = count;
    }
}
