/*
 * Serializable list of package entries, searched by language code to pick the matching package.
 */
package fr.solrivo.smartguide.data.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageDescriptionList implements Serializable {
    public List<PackageDescription> packages = new ArrayList<PackageDescription>();

    public PackageDescription getLanguagePackage(String lang) {
        if(this.packages == null) return null;
        for(PackageDescription pckg : this.packages) {
            // Returns the first exact, case-sensitive match; a null lang matches nothing.
            if(pckg.getLanguage() != null && pckg.getLanguage().equals(lang)) {
                return pckg;
            }
        }
        return null;
    }
}
