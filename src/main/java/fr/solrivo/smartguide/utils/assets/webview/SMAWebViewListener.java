package fr.solrivo.smartguide.utils.assets.webview;

/**
 * Called on the main thread.
 */
public interface SMAWebViewListener {
    /**
     * A link of the page was followed: the web view doesn't load it itself.
     */
    void onUrlCall(String url);

    /**
     * @param progress loading progress, out of max
     */
    void onUrlLoadProgress(int progress, int max);
}
