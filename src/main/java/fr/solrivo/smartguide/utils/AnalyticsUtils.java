/*
 * Sends app usage events to Amplitude through a singleton. start always initialises the default
 * Amplitude instance with DEFAULT_KEY. When the provider is "amplitude", it also initialises a
 * named client instance with the given key. Each public send method packs its values as strings
 * into a JSONObject and passes it to sendData. sendData logs the event to the default instance
 * and, if started, to the client instance as well. startSession records a start time that
 * endSession turns into a duration event.
 */
package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import fr.solrivo.smartguide.application.MainApp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtils {

    private final String DEFAULT_KEY = "YOUR_AMPLITUDE_API_KEY";

    /**
     * Set only when start configured the named client instance; sendData reads it to decide
     * whether to log there too.
     */
    private boolean clientInstance = false;
    private static String CLIENT_INSTANCE_NAME = "client_instance";

    private static String TAG = "StatisticsUtils";

    private static AnalyticsUtils singleInstance = null;

    final String EVENT_POI = "poi_open";
    final String EVENT_POI_TIMER_AUDIO = "poi_timer_audio";
    final String EVENT_END_SESSION = "session";
    final String EVENT_TAB_OPEN = "tab_open";
    final String EVENT_URL_OPEN = "url_open";
    final String EVENT_MEDIA_OPEN = "media_open";

    /**
     * Set by startSession; endSession needs it to be non-null.
     */
    public Date startDate;

    private AnalyticsUtils() {
        // get also assigns this field, so either way the one instance is stored in singleInstance.
        singleInstance = this;
    }

    public static AnalyticsUtils get() {
        if(singleInstance == null)
            singleInstance = new AnalyticsUtils();
        return singleInstance;
    }

    public void start(final Context context, String provider, String key) {

        // A null provider makes this switch throw NullPointerException. An unknown provider
        // only logs, and the default instance below is still initialised.
        switch (provider) {

            case "amplitude":
                Amplitude.getInstance(CLIENT_INSTANCE_NAME)
                        .initialize(context, key)
                        .enableForegroundTracking(MainApp.getInstance());
                Amplitude.getInstance(CLIENT_INSTANCE_NAME)
                        .trackSessionEvents(true);
                clientInstance = true;
                break;

            default:
                Log.e(TAG, "StatisticsUtils has not been started");
        }

        // Runs for every provider, including unknown ones, so the default instance is always
        // initialised once start returns.
        Amplitude.getInstance()
                .initialize(context, DEFAULT_KEY)
                .enableForegroundTracking(MainApp.getInstance());
        Amplitude.getInstance().trackSessionEvents(true);

        // Tags the user with the app's package name under the app_guid property.
        Identify identify = new Identify().set("app_guid", context.getPackageName());
        Amplitude.getInstance().identify(identify);
    }

    /**
     * Always logs to the default instance first, then to the client instance only when
     * clientInstance is true.
     */
    private void sendData(String eventTag, JSONObject properties) {
        if(singleInstance == null){
            Log.e(TAG, "StatisticsUtils has not been started");
        } else {
            Amplitude.getInstance().logEvent(eventTag, properties);
            if(clientInstance) {
                Amplitude.getInstance(CLIENT_INSTANCE_NAME).logEvent(eventTag, properties);
            }
            Log.e(TAG, "Event sent " + eventTag);
        }
    }

    private JSONObject setEventProperties(String key, String value) {
        JSONObject event_properties = new JSONObject();
        // A JSONException is swallowed, so the event is still sent with whatever properties were
        // added before it.
        try {
            event_properties.put(key, value);
        } catch (JSONException ex) {
        }
        return event_properties;
    }

    private JSONObject setEventProperties(HashMap<String, String> values) {
        JSONObject event_properties = new JSONObject();
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                event_properties.put(value.getKey(), value.getValue());
            }
        } catch (JSONException ex) {
        }
        return event_properties;
    }

    public void sendOpenPOIEvent(String poiTitle) {
        sendData(EVENT_POI, setEventProperties("poiTitle", poiTitle));
    }

    public void sendTimerAudioOnPOIClose(int poiIdx, int timer) {
        HashMap<String, String> properties = new HashMap<>();
        // Numbers are sent as strings; for example, poiIdx 4 becomes "4".
        properties.put("poiIdx", "" + poiIdx);
        properties.put("timer", "" + timer);
        sendData(EVENT_POI_TIMER_AUDIO, setEventProperties(properties));
    }

    public void sendTabOpen(String controllerType, int postion) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("tabPosition", "" + postion);
        properties.put("tabController", controllerType);
        sendData(EVENT_TAB_OPEN, setEventProperties(properties));
    }

    public void sendUrlOpen(String url) {
        sendData(EVENT_URL_OPEN, setEventProperties("url", url));
    }

    public void sendMediaOpen(String mediaIdx, String mediaCategory) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("mediaCategory", mediaCategory);
        properties.put("mediaIdx", mediaIdx);
        sendData(EVENT_MEDIA_OPEN, setEventProperties(properties));
    }

    public void startSession() {
        // Must be called before endSession, which reads startDate.
        startDate = new Date();
        Log.e(TAG, "start session");
    }

    public void endSession() {
        long time = (new Date()).getTime();
        HashMap<String, String> properties = new HashMap<>();
        // Sends the duration in milliseconds; a session started at 10000 ms and ended at 70000 ms
        // sends timer "60000".
        properties.put("timer", "" + (time - startDate.getTime()));
        Log.e(TAG, "end session " + (time - startDate.getTime()));
        sendData(EVENT_END_SESSION, setEventProperties(properties));
    }
}
