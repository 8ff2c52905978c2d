package fr.solrivo.smartguide.widgetcontroller.layout.enumeration;

/**
 * Transition played by FragmentContainer when a fragment is opened or closed.
 */
public enum FragmentAnimation {
    NULL,
    FADE,
    SLIDE_RIGHT,
    FLIP,
    CIRCLE
}
