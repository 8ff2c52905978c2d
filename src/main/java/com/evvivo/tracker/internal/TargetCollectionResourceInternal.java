package com.evvivo.tracker.internal;

import android.os.Handler;
import android.os.Looper;

import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

/**
 * Class which wraps the target collection resource callback and passes it via the tracker manager
 */
public class TargetCollectionResourceInternal implements TargetCollectionResource {

    private TrackerManagerInternal trackerManager;

    private TargetCollectionResourceLoadingCallback callback;

    private String url;

    private boolean loading = false;

    /**
     * loading starts true and only turns false once the resource fails or finishes initializing.
     */
    public TargetCollectionResourceInternal(TrackerManagerInternal trackerManager, String url, TargetCollectionResourceLoadingCallback callback) {
        this.trackerManager = trackerManager;
        this.callback = callback;
        this.url = url;
        loading = true;
    }

    @Override
    public void cancel() {
        // Only forwards to the manager; the loading flag is left unchanged.
        trackerManager.cancelTargetCollectionResource(this);
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    //reports a loading failure to the callback on the main thread
    protected void targetCollectionResourceFailed(final String error) {
        // The flag flips on the calling thread before the posted callback runs, so isLoading()
        // already reads false when onError is delivered. callback must be non-null, or the posted
        // Runnable throws on the main thread.
        loading = false;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(1160, error);
            }
        });
    }

    //reports a finished initialization to the callback on the main thread
    protected void targetCollectionResourceInitialized(){
        // Same order as the failure path: isLoading() is false before onFinish runs on the main
        // thread.
        loading = false;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

}
