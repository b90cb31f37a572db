// Stand-in for the Facebook SDK's FacebookSdk (no Facebook on this machine): keeps the app id, client token and flags it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static volatile boolean initialized = false;
    private static String applicationId;
    private static String clientToken;
    private static boolean autoInitEnabled = true;
    private static boolean autoLogAppEventsEnabled = true;
    private static boolean advertiserIDCollectionEnabled = true;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
        Log.i(TAG, "setAutoInitEnabled " + flag);
    }

    public static void setApplicationId(String id) {
        applicationId = id;
        Log.i(TAG, "setApplicationId " + id);
    }

    public static void setClientToken(String token) {
        clientToken = token;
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
        autoLogAppEventsEnabled = flag;
        Log.i(TAG, "setAutoLogAppEventsEnabled " + flag);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        advertiserIDCollectionEnabled = flag;
        Log.i(TAG, "setAdvertiserIDCollectionEnabled " + flag);
    }

    // Getters of the real SDK, for reading back what was set.
    public static String getApplicationId() {
        return applicationId;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIDCollectionEnabled;
    }
}
