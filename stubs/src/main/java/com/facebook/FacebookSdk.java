// Stand-in for the Facebook SDK's FacebookSdk (no Facebook on this machine): keeps the app id and logs the token and flags it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static volatile boolean initialized = false;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAutoInitEnabled(boolean flag) {
        Log.i(TAG, "setAutoInitEnabled " + flag);
    }

    public static void setApplicationId(String id) {
        applicationId = id;
        Log.i(TAG, "setApplicationId " + id);
    }

    /**
     * The token is only logged, not kept; Facebook's SDK stores it for its Graph requests.
     */
    public static void setClientToken(String token) {
        Log.i(TAG, "setClientToken " + token);
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
        Log.i(TAG, "sdkInitialize appId=" + applicationId);
    }

    public static void fullyInitialize() {
        initialized = true;
        Log.i(TAG, "fullyInitialize appId=" + applicationId);
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        Log.i(TAG, "setAutoLogAppEventsEnabled " + flag);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        Log.i(TAG, "setAdvertiserIDCollectionEnabled " + flag);
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
