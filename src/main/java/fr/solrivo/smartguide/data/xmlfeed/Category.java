/*
 * Holds one category's term in a serializable public field.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import java.io.Serializable;

public class Category implements Serializable {
    public String term;
}
