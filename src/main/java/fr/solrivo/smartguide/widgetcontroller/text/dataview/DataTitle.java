/*
 * Holds one title entry, either a String or a List stored as Object, with its index and a spinner
 * title index.
 */
package fr.solrivo.smartguide.widgetcontroller.text.dataview;

import java.util.List;

public class DataTitle {

    // TITLE
    public int idx;
    public int spinnerTitleIdx;
    public Object title;

    public DataTitle(Object title,  int idx, int spinnerTitleIdx) {
        this.title = title;
        this.idx = idx;
        this.spinnerTitleIdx = spinnerTitleIdx;
    }

    @Override
    public String toString() {
        // "X" marks a title that is neither a List nor a String, including null.
        String classType = "X";
        if(this.title instanceof List){
            classType = "LISTE";
        }else if (this.title instanceof String){
            classType = "TITLE";
        }
        return "title : " + classType + " - idx : " + this.idx + " - spinnerTitleIdx : " + this.spinnerTitleIdx;
    }
}
