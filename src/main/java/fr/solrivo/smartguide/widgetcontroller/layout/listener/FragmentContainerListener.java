/*
 * Callbacks for the end of a container's open and close animations.
 */
package fr.solrivo.smartguide.widgetcontroller.layout.listener;

public interface FragmentContainerListener {
    void onOpenAnimationFinish();
    void onCloseAnimationFinish();
}
