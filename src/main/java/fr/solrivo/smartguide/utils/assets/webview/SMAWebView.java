package fr.solrivo.smartguide.utils.assets.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * WebView showing the pages of a session's storage, with JavaScript on. The links that the page
 * follows go to the listener's onUrlCall instead of being loaded, and the loading progress to
 * onUrlLoadProgress.
 */
public class SMAWebView extends WebView {
    private SMAAssetManager assetManager;
    private SMAWebViewListener listener;

    public SMAWebView(Context context) {
        super(context);
        init();
    }

    public SMAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMAWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener == null) {
                    return false;
                }
                listener.onUrlCall(url);
                return true;
            }

            /**
             * The files of the expansion file (storage type 4) are read from the zip.
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (assetManager == null || assetManager.getDefaultStorageType() != 4) {
                    return null;
                }
                String prefix = assetManager.getObbSuffix() + assetManager.getExtensionDirectory();
                String path = Uri.parse(url).getPath();
                if (!url.startsWith("file://") || path == null || !path.startsWith(prefix)) {
                    return null;
                }
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                return new WebResourceResponse(mimeType, null, assetManager.getInputStream(path.substring(prefix.length())));
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onUrlLoadProgress(newProgress, 100);
                }
            }
        });
    }

    /**
     * The URL of a path of the storage: file:// before an absolute file path.
     */
    private static String toUrl(String absoluteUrl) {
        return absoluteUrl.startsWith("/") ? "file://" + absoluteUrl : absoluteUrl;
    }

    /**
     * @param path a URL (http(s), file://...), or a path relative to the session's storage
     */
    public void loadPath(String path, SMAAssetManager assetManager, SMAWebViewListener listener) {
        this.assetManager = assetManager;
        this.listener = listener;
        loadUrl(toUrl(assetManager.getAbsoluteUrl(path)));
    }

    /**
     * Shows the html; its relative links and files are taken from the root of the session's
     * storage.
     */
    public void loadTemplate(String html, SMAAssetManager assetManager, SMAWebViewListener listener) {
        loadTemplate("", html, assetManager, listener);
    }

    /**
     * Shows the html; its relative links and files are taken as relative to basePath, a page or
     * folder (ending with "/") of the session's storage, or a URL.
     */
    public void loadTemplate(String basePath, String html, SMAAssetManager assetManager, SMAWebViewListener listener) {
        this.assetManager = assetManager;
        this.listener = listener;
        loadDataWithBaseURL(toUrl(assetManager.getAbsoluteUrl(basePath)), html, "text/html", "UTF-8", null);
    }
}
