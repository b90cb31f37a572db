// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (no Firebase project on this machine): the user id and recorded
// exceptions are kept in userId and recordedExceptions; custom keys are logged.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final String TAG = "CrashlyticsStandIn";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static volatile String userId;
    public static final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.d(TAG, "setUserId: " + identifier);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "setCustomKey: " + key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        Log.d(TAG, "recordException", throwable);
    }
}
