/*
 * Shows a configured page in an SMAWebView and routes links clicked inside it to the dialer, an
 * email chooser, external apps or new back-navigation screens. onCreateView runs initContentViews
 * before initDesign, so the progress view and web view exist before any styling is applied.
 * initContentViews reads the URL, an optional HTML template and a load-in-fragment flag from the
 * ViewControllerDescription argument, then starts loading. Load progress comes back through
 * onUrlLoadProgress, and link taps come through onUrlCall into callUrl. The web view's pause and
 * resume follow the fragment's own lifecycle.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.github.lzyzsd.circleprogress.DonutProgress;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.JavascriptInterface;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

public class WebViewFragment extends BaseFragment implements SMAWebViewListener{

	public static WebViewFragment newInstance (){
		return new WebViewFragment();
	}
	
	private String TAG = WebViewFragment.class.getSimpleName();
	protected SMAWebView webView;
	protected View view;
	protected String url, templateHTML;
	protected ClassStyleDescription classStyleDescription;
	protected ViewControllerDescription viewController;
	protected DonutProgress progressView;
	protected Bundle bundle;

    /**
     * Read from the view controller description; when true and no template is set, the unmodified
     * URL description is loaded with a listener that ignores progress but still sends link calls
     * to callUrl.
     */
    public boolean shouldLoadInFragment = false;

	/**
	 * Name under which the JavascriptInterface bridge is exposed to page scripts.
	 */
	private String WEBVIEW_JAVASCRIPT_INTERFACE_NAME = "App";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_web_view, container, false);
		initContentViews();
		initDesign(getClass().getSimpleName());
		return view;

	}

	@Override
	protected void initContentViews() {
		bundle = getArguments();
		if(bundle != null)
			viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

		if (viewController != null){
			if (viewController.getDescription(resourceString(R.string.webview_url)) != null)
				url = (String) viewController.getDescription(resourceString(R.string.webview_url));
			if (viewController.getDescription(InitConfig.INTENT_EXTRA_TEMPLATE_HTML) != null)
				templateHTML = (String) viewController.getDescription(InitConfig.INTENT_EXTRA_TEMPLATE_HTML);
		}

		webView = (SMAWebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		if (!isRemoteUrl(url)) {
			JavascriptInterface ji = new JavascriptInterface(getActivity().getApplicationContext(), null, appContent, WebViewFragment.this, appStructure);
			webView.addJavascriptInterface(ji, WEBVIEW_JAVASCRIPT_INTERFACE_NAME);
		}
		if (url != null){

            if (viewController.getDescription(resourceString(R.string.webiew_load_in_fragment)) != null)
                shouldLoadInFragment = (boolean) viewController.getDescription(resourceString(R.string.webiew_load_in_fragment));
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
            }
            if(templateHTML != null)
				webView.loadTemplate(url, templateHTML, assetManager, this);
			else if(shouldLoadInFragment) {
                webView.loadPath((String) viewController.getDescription(resourceString(R.string.webview_url)), assetManager, new SMAWebViewListener() {

                    @Override
                    public void onUrlLoadProgress(int progress, int max) {

                    }

                    @Override
                    public void onUrlCall(String url) {
                        callUrl(url);
                    }
                });
            }
			else
				webView.loadPath(url, assetManager, this);
			// The progress view is found only when a URL exists, so initDesign skips all styling
			// when the URL is null; it starts hidden at 0 until the first progress callback.
			progressView = (DonutProgress) view.findViewById(R.id.donut_progress);
			progressView.setProgress(0);
			progressView.setVisibility(View.GONE);
		}

	}

	private static boolean isRemoteUrl(String url) {
		if (url == null)
			return false;
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void initDesign(String className) {
		// Looks up the style by simple class name first, then falls back to the fully qualified
		// name.
		classStyleDescription = appStructure.getClassStyleDescription(className);
		if(classStyleDescription == null)	
			classStyleDescription = appStructure.getClassStyleDescription(getClass().getName());
		if(classStyleDescription != null && progressView != null){
			if(classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_finish)) != null)
				progressView.setFinishedStrokeColor(Color.parseColor((String)classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_finish))));
			if(classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_unfinish)) != null)
				progressView.setUnfinishedStrokeColor(Color.parseColor((String)classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_unfinish))));
			if(classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_text)) != null)
				progressView.setTextColor(Color.parseColor((String)classStyleDescription.getDescription(resourceString(R.string.webview_color_progress_text))));
			if (classStyleDescription.getDescription(resourceString(R.string.webview_bkg)) != null){
				// A value starting with "#" is parsed as a colour; any other value is loaded as a
				// drawable through assetManager.
				if(classStyleDescription.getDescription(resourceString(R.string.webview_bkg)).toString().startsWith("#"))
					webView.setBackgroundColor(Color.parseColor((String)classStyleDescription.getDescription(resourceString(R.string.webview_bkg))));
				else{
					webView.setBackground(assetManager.getDrawable((String)classStyleDescription.getDescription(resourceString(R.string.webview_bkg))));
					webView.setBackgroundColor(0);
				}
			}
		}
	}

	@Override
	public void onUrlLoadProgress(int progress, int max) {
		if(progressView!=null)
			progressView.setVisibility(View.VISIBLE);

		// getResources needs an attached activity, so the animation is skipped when the fragment
		// is detached. It animates the "progress" property to the new value over half the base
		// animation time.
		if(!isDetached() && getActivity() != null){
			ObjectAnimator animation = ObjectAnimator.ofInt(progressView, "progress", progress);
			animation.setDuration(getResources().getInteger(R.integer.animation_base_time)
					/ 2);
			animation.setInterpolator(new LinearInterpolator());
			animation.start();
		}

	}

	@Override
	public void onUrlCall(String url) {
		callUrl(url);
	}
	
	/**
	 * Every URL is reported to analytics, then the first matching rule wins: ".mp4" opens a video
	 * screen, "tel:" opens the dialer, "mailto" opens an email chooser, known media hosts open in
	 * an external app, and anything else opens a new web view screen.
	 */
	public void callUrl(String url){
		AnalyticsUtils.get().sendUrlOpen(url);
		if(url.endsWith(".mp4")){
			Bundle bundle =  new Bundle();
			String title = viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null ?
					(String) viewController.getDescription(resourceString(R.string.default_title)) : "";
			String filePath = url.replace(assetManager.getExternalPrivateStorageSuffix(), "")
					.replace(assetManager.getExternalPublicStorageSuffix(), "")
					.replace(assetManager.getAssetsSuffix(), "")
					.replace(assetManager.getObbSuffix(), "")
					.replace(assetManager.getExtensionDirectory(), "")
					.replace("file://", "");
			bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(getActivity(), title, filePath));
			startActivitySmartGuide(BackNavBarActivity.class, bundle);
		}
		else if(url.startsWith("tel:")){
			Intent intent = new Intent(Intent.ACTION_DIAL); 
			intent.setData(Uri.parse(url)); 
			startActivity(intent); 
		}
		else if(url.startsWith("mailto")){
			Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			startActivity(Intent.createChooser(Email, "Send Email"));
		}
		else if(url.contains("youtube") || url.contains("embed") || url.contains("dailymotion") || url.contains("vimeo") || url.contains("spotify") || url.contains("play.google.com")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		else{
			boolean isOnline = false;
			String cleanURLWebview = "";
			if(url.startsWith("https://")){
				cleanURLWebview =  url.replace("https://", "");
				isOnline = true;
			}
			else if(url.startsWith("http://")){
				cleanURLWebview =  url.replace("http://", "");
				isOnline = true;
			}
			if (cleanURLWebview.endsWith("/"))
				cleanURLWebview = cleanURLWebview.substring(0, cleanURLWebview.length() - 1);

			String title = cleanURLWebview;
			// A non-empty default title from the view controller takes priority over the cleaned
			// URL.
			if(viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null && !viewController.getDescription(resourceString(R.string.default_title)).equals(""))
				title = (String) viewController.getDescription(resourceString(R.string.default_title));
			Bundle bundle =  new Bundle();
			bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getActivity(), url, title, isOnline));
			startActivitySmartGuide(BackNavBarActivity.class, bundle);
		}			
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Checks landscape mode
		super.onConfigurationChanged(newConfig);
		// Landscape is refused by forcing the activity back to portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override	
	public void onPause() {
		super.onPause();
		// webView is set in initContentViews during onCreateView, so it already exists when
		// onPause and onResume run.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

}
