/*
 * Bridges a cloud recognition session between the public API and the tracker manager: requests go
 * out through TrackerManagerInternal, and results come back as calls from native scope into the
 * exported methods, which forward them to whichever listener is stored at that moment.
 * Initialization reports go to the callback given at construction, and a successful one sets the
 * initialized flag. Single and continuous recognition share the recognitionListener field, so the
 * latest call to recognize or startContinuousRecognition decides who receives responses and
 * errors. Continuous mode keeps a java.util.Timer that re-issues recognize at a fixed rate until
 * stopContinuousRecognition cancels it.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.annotations.internal.ExportedApi;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal CloudRecognitionService wrapper
 */
class CloudRecognitionServiceInternal implements CloudRecognitionService {
    /**
     * Top-level keys of the JSON string handed to cloudRecognitionServiceReceivedTrackingData;
     * each names a nested object that is flattened into its own map.
     */
    static final String targetInfoKey = "targetInfo";
    static final String metadataKey = "metadata";

    @NonNull
    private TrackerManagerInternal trackerManager;

    @NonNull
    private String clientToken;

    @NonNull
    private String targetCollectionId;
    @Nullable
    private CloudRecognitionServiceInitializationCallback initializationCallback;
    @Nullable
    private CloudRecognitionServiceListener recognitionListener;
    @Nullable
    private ContinuousCloudRecognitionServiceInterruptionListener interruptionListener;
    /**
     * Set to true only by cloudRecognitionServiceInitialized; a failure report leaves it false.
     */
    private boolean initialized = false;

    /**
     * Non-null from the end of startContinuousRecognition until stopContinuousRecognition, which
     * uses it as the running flag.
     */
    @Nullable
    private Timer continuousTimer = null;


    CloudRecognitionServiceInternal(@NonNull TrackerManagerInternal trackerManager, @NonNull String clientToken, @NonNull String targetCollectionId, @Nullable CloudRecognitionServiceInitializationCallback initializationCallback) {
        this.trackerManager = trackerManager;
        this.clientToken = clientToken;
        this.targetCollectionId = targetCollectionId;
        this.initializationCallback = initializationCallback;
    }

    /**
     * Copies each key of one JSON object into a string map via getString, so {"name":"car"}
     * becomes name -> car; an empty object yields an empty map, and a getString failure propagates
     * to the caller as JSONException.
     */
    private HashMap<String, String> jsonToMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            String key = iter.next();
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    /**
     * Called from native scope when an error occurred
     * @param errorMessage the error message
     */
    @ExportedApi
    protected void cloudRecognitionServiceFailed(String errorMessage) {
        if (initializationCallback != null) {
            // Reports the fixed code 1190 with the native message; nothing happens when no
            // initialization callback was given.
            initializationCallback.onError(1190, errorMessage);
        }
    }

    /**
     * Called from native scope when finished initialization
     */
    @ExportedApi
    protected void cloudRecognitionServiceInitialized() {
        // The flag is set before the callback runs, so isInitialized already returns true inside
        // onInitialized.
        initialized = true;
        if (initializationCallback != null) {
            initializationCallback.onInitialized();
        }
    }

    /**
     * Called from the native scope with the result of a recognition request.
     *
     * @param success true if image was recognized
     * @param jsonData json formatted string which contains the target information. Only parsed if success is true
     */
    @ExportedApi
    protected void cloudRecognitionServiceReceivedTrackingData(boolean success, String jsonData) {
        // Both maps start empty and are only ever replaced by jsonToMap results, so the listener
        // always receives non-null maps, even when success is false or parsing fails.
        HashMap<String, String> targetInfo = new HashMap<String, String>();
        HashMap<String, String> metaData = new HashMap<String, String>();

        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // targetInfo is parsed before metadata, so if only the metadata object is missing
                // or malformed, the response still carries the parsed targetInfo with an empty
                // metadata map.
                targetInfo = jsonToMap(jsonObject.getJSONObject(targetInfoKey));
                metaData = jsonToMap(jsonObject.getJSONObject(metadataKey));
            } catch (JSONException e) {
                // A parse error is only logged; the response below still reports the original
                // success value.
                Log.e("evvivo", "Error parsing CloudRecognitionService response: " + e.getMessage());
            }
        }

        // Responses go to the listener most recently set by recognize or
        // startContinuousRecognition; with none set, the result is dropped.
        if (recognitionListener != null) {
            recognitionListener.onResponse(new CloudRecognitionServiceResponse(success, targetInfo, metaData));
        }
    }

    /**
     * Called from native scope when continuous recognition was interrupted
     * @param errorCode the interruption code
     */
    @ExportedApi
    protected void continuousInterruptionEncountered(double errorCode)
    {
        if (interruptionListener != null) {
            // The native code arrives as a double and is truncated to int, e.g. 3.0 becomes 3.
            interruptionListener.onInterruption((int) errorCode);
        }
    }

    @NonNull
    @Override
    public String getClientToken() {
        return clientToken;
    }

    @NonNull
    @Override
    public String getTargetCollectionId() {
        return targetCollectionId;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Called when error on recognition occurs
     * @param errorCode the error code
     * @param errorMessage the error message
     */
    @ExportedApi
    protected void recognitionFailed(int errorCode, String errorMessage) {
        if (recognitionListener != null) {
            recognitionListener.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void recognize(CloudRecognitionServiceListener listener) {
        // Replaces any previously stored listener, including one installed by
        // startContinuousRecognition, before asking the manager to issue one native recognition
        // request.
        this.recognitionListener = listener;
        trackerManager.recognizeCloudService(this);
    }

    @Override
    public void startContinuousRecognition(double intervalInMilliseconds, final ContinuousCloudRecognitionServiceInterruptionListener interruptionListener, final CloudRecognitionServiceListener listener) {
        // A continuous recognition already running is stopped first, so its timer is cancelled.
        stopContinuousRecognition();
        // The interval is truncated to whole milliseconds for the native call, e.g. 1500.9 becomes
        // 1500; the Timer below truncates it the same way through the long cast.
        trackerManager.startContinuousRecognition(this, (int) intervalInMilliseconds);
        // The new listeners overwrite the previous ones; stopContinuousRecognition itself never
        // clears them.
        this.interruptionListener = interruptionListener;
        this.recognitionListener = listener;

        continuousTimer = new Timer();
        // With zero delay the first recognize runs at once on the Timer's own background thread,
        // then once per interval; Timer rejects a period that truncates to zero or less with
        // IllegalArgumentException, so the interval must be at least 1 ms.
        continuousTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Each tick calls recognize, which stores the same listener again and sends
                // another native request.
                CloudRecognitionServiceInternal.this.recognize(listener);
            }
        }, 0, (long) intervalInMilliseconds);

    }

    @Override
    public void stopContinuousRecognition() {
        // The native stop is sent only when a timer exists, so stopping while idle does nothing;
        // clearing the reference after cancel makes a second stop a no-op as well.
        if (continuousTimer != null) {
            trackerManager.stopContinuousRecognition(this);
            continuousTimer.cancel();
            continuousTimer = null;
        }
    }

}
