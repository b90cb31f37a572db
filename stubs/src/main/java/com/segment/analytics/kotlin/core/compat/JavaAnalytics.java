// Stand-in for Segment analytics-kotlin's JavaAnalytics (no Segment servers on this machine): records each track and identify.
package com.segment.analytics.kotlin.core.compat;

import android.util.Log;

import com.segment.analytics.kotlin.core.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaAnalytics {
    private static final String TAG = "Segment";

    // One call: for track, name is the event and data its properties; for identify, name is the user id (the last one
    // given, as the real one keeps it; null before any) and data the traits. Maps are copied when received.
    public static final class Call {
        public final String writeKey;
        public final String name;
        public final Map<String, Object> data;

        Call(String writeKey, String name, Map<String, ?> data) {
            this.writeKey = writeKey;
            this.name = name;
            this.data = data == null ? null : new HashMap<>(data);
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public static final List<Call> tracks = Collections.synchronizedList(new ArrayList<>());
    public static final List<Call> identifies = Collections.synchronizedList(new ArrayList<>());

    private final Analytics analytics;
    private String userId;

    public JavaAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void track(String name, Map<String, ?> properties) {
        tracks.add(new Call(analytics.getConfiguration().getWriteKey(), name, properties));
        Log.i(TAG, "track " + name + " " + properties);
    }

    public void identify(Map<String, ?> traits) {
        identifies.add(new Call(analytics.getConfiguration().getWriteKey(), userId, traits));
        Log.i(TAG, "identify " + userId + " " + traits);
    }

    public void identify(String userId, Map<String, ?> traits) {
        this.userId = userId;
        identify(traits);
    }
}
