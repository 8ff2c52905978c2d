/*
 * Holds one summary's description text in a serializable field.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import java.io.Serializable;

public class Summary implements Serializable {
    public String description;
}
