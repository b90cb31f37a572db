// Stand-in for Singular's Singular facade (no Singular servers on this machine): records the events it is given and hands the
// link in the configured intent to the link handler on the main looper.
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Singular {
    private static final String TAG = "Singular";

    // One event sent with eventJSON.
    public static final class Event {
        public final String name;
        public final JSONObject args;

        Event(String name, JSONObject args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + " " + args;
        }
    }

    // What the project handed in.
    public static final List<SingularConfig> configs = Collections.synchronizedList(new ArrayList<>());
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private Singular() {
    }

    public static void limitDataSharing(boolean limit) {
        Log.i(TAG, "limitDataSharing " + limit);
    }

    public static void trackingOptIn() {
        Log.i(TAG, "trackingOptIn");
    }

    public static void setFCMDeviceToken(String token) {
        Log.i(TAG, "setFCMDeviceToken " + token);
    }

    public static boolean init(Context context, SingularConfig config) {
        configs.add(config);
        Log.i(TAG, "init apiKey=" + config.apiKey + " customUserId=" + config.customUserId + " espDomains=" + config.espDomains);
        Uri data = config.intent == null ? null : config.intent.getData();
        final SingularLinkHandler handler = config.linkCallback;
        if (data != null && handler != null) {
            String passthrough = data.isHierarchical() ? data.getQueryParameter("passthrough") : null;
            final SingularLinkParams params = new SingularLinkParams(data.toString(), passthrough == null ? "" : passthrough, false);
            Log.i(TAG, "resolved link " + data);
            new Handler(Looper.getMainLooper()).post(() -> handler.onResolved(params));
        }
        return true;
    }

    public static boolean eventJSON(String name, JSONObject args) {
        if (configs.isEmpty()) {
            Log.w(TAG, "eventJSON before init, dropped: " + name);
            return false;
        }
        events.add(new Event(name, args));
        Log.i(TAG, "eventJSON " + name + " " + args);
        return true;
    }

    public static boolean revenue(String currency, double amount) {
        return revenue(currency, amount, null);
    }

    public static boolean revenue(String currency, double amount, Object purchase) {
        if (configs.isEmpty()) {
            Log.w(TAG, "revenue before init, dropped: " + currency + " " + amount);
            return false;
        }
        Log.i(TAG, "revenue " + currency + " " + amount + (purchase == null ? "" : " with purchase"));
        return true;
    }
}
