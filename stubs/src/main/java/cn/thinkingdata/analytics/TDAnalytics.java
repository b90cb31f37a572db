// Stand-in for ThinkingData's TDAnalytics facade (no ThinkingData servers on this machine): records the events and logs the
// user properties it is given once initialized, like the real one, which drops calls made before init.
package cn.thinkingdata.analytics;

import android.util.Log;

import cn.thinkingdata.analytics.model.TDFirstEventModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class TDAnalytics {
    private static final String TAG = "ThinkingData";

    // One tracked event; type is "track" or "first" (a TDFirstEventModel).
    public static final class Event {
        public final String type;
        public final String name;
        public final JSONObject properties;

        Event(String type, String name, JSONObject properties) {
            this.type = type;
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return type + " " + name + " " + properties;
        }
    }

    // What the project handed in.
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public static volatile TDConfig config;
    public static volatile String accountId;

    private static final String deviceId = UUID.randomUUID().toString();

    private TDAnalytics() {
    }

    /**
     * The flag is only logged here; the real SDK's enableLog switches its own console logging on
     * or off.
     */
    public static void enableLog(boolean enable) {
        Log.i(TAG, "enableLog " + enable);
    }

    public static void init(TDConfig tdConfig) {
        config = tdConfig;
        Log.i(TAG, "init " + tdConfig);
    }

    public static void setDistinctId(String id) {
        if (notReady("setDistinctId")) return;
        Log.i(TAG, "setDistinctId " + id);
    }

    public static void enableThirdPartySharing(int types) {
        if (notReady("enableThirdPartySharing")) return;
        Log.i(TAG, "enableThirdPartySharing " + types);
    }

    public static void enableAutoTrack(int types) {
        if (notReady("enableAutoTrack")) return;
        Log.i(TAG, "enableAutoTrack " + types);
    }

    public static void track(String eventName, JSONObject properties) {
        if (notReady("track " + eventName)) return;
        events.add(new Event("track", eventName, properties));
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public static void track(TDEventModel event) {
        if (notReady("track " + event.getEventName())) return;
        String type = event instanceof TDFirstEventModel ? "first" : "track";
        events.add(new Event(type, event.getEventName(), event.getProperties()));
        Log.i(TAG, "track " + type + " " + event.getEventName() + " " + event.getProperties());
    }

    /**
     * Only accountId is kept here; the real SDK attaches the account id to later events, which the
     * recorded events in this stub do not carry.
     */
    public static void login(String id) {
        if (notReady("login")) return;
        accountId = id;
        Log.i(TAG, "login " + id);
    }

    public static void userSet(JSONObject properties) {
        if (notReady("userSet")) return;
        Log.i(TAG, "userSet " + properties);
    }

    // Generated once per process; available before init.
    public static String getDeviceId() {
        return deviceId;
    }

    private static boolean notReady(String call) {
        if (config == null) {
            Log.w(TAG, call + " before init, dropped");
            return true;
        }
        return false;
    }
}
