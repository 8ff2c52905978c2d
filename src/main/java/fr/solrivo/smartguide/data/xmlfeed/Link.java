/*
 * Holds one link's href, which is also its string form.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import java.io.Serializable;

public class Link implements Serializable {
    public String href;

    @Override
    public String toString(){
        return href;
    }
}
