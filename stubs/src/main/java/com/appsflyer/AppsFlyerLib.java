// Stand-in for AppsFlyer's AppsFlyerLib (no AppsFlyer servers on this machine): records the events it is given, reads the deep
// link from the starting activity's intent and answers through the project's listeners on the main looper.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    // One logged in-app event.
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    // What the project handed in, in order.
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, Object>> additionalData = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean started = false;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        Log.i(TAG, "setMinTimeBetweenSessions " + seconds);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
        Log.i(TAG, "subscribeForDeepLink");
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData.add(data == null ? null : new HashMap<>(data));
        Log.i(TAG, "setAdditionalData " + data);
    }

    /**
     * The id is only logged, so it is neither kept nor added to later events; AppsFlyer's library
     * attaches it to the reports it sends afterwards.
     */
    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        Log.i(TAG, "setConsentData " + consent);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        Log.i(TAG, "init devKey=" + key);
        return this;
    }

    public void start(Context context) {
        if (devKey == null) {
            Log.w(TAG, "start called before init, ignored");
            return;
        }
        // The deep link is the starting activity's intent data with a deep_link_value query parameter.
        Uri data = null;
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            data = ((Activity) context).getIntent().getData();
        }
        final String deepLinkValue = data != null && data.isHierarchical() ? data.getQueryParameter("deep_link_value") : null;
        final String source = deepLinkValue == null ? null : data.getQueryParameter("media_source");
        final String mediaSource = source == null ? "" : source;
        final boolean firstStart = !started;
        started = true;
        Log.i(TAG, "start data=" + data + " firstStart=" + firstStart);

        final AppsFlyerConversionListener conversion = conversionListener;
        final DeepLinkListener deepLink = deepLinkListener;
        mainHandler.post(() -> {
            // No attribution source on this machine: the first start of the process is an organic install.
            if (firstStart && conversion != null) {
                Map<String, Object> conversionData = new HashMap<>();
                conversionData.put("af_status", "Organic");
                conversionData.put("is_first_launch", true);
                conversion.onConversionDataSuccess(conversionData);
            }
            if (deepLinkValue != null) {
                if (deepLink != null) {
                    deepLink.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(deepLinkValue, mediaSource)));
                }
                if (conversion != null) {
                    Map<String, String> attribution = new HashMap<>();
                    attribution.put("deep_link_value", deepLinkValue);
                    attribution.put("media_source", mediaSource);
                    conversion.onAppOpenAttribution(attribution);
                }
            } else if (deepLink != null) {
                deepLink.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null));
            }
        });
    }

    /**
     * Success is posted for every call and no request is sent, so onError is never called;
     * AppsFlyer's library calls onError when the event request fails.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        events.add(new Event(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            mainHandler.post(listener::onSuccess);
        }
    }
}
