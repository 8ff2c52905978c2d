package fr.solrivo.smartguide.ui.components.tab;

/**
 * Arrangement of a tab's icon and title.
 */
public enum SMATabMode {
    /** Icon above the title. */
    VERTICAL,
    /** Icon beside the title. */
    HORIZONTAL
}
