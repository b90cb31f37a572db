// Stand-in for Segment analytics-kotlin's JavaAnalytics (no Segment servers on this machine): records each track and logs
// each identify.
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

    // One track: name is the event and data its properties, copied when received.
    public static final class Call {
        public final String name;
        public final Map<String, Object> data;

        Call(String name, Map<String, ?> data) {
            this.name = name;
            this.data = data == null ? null : new HashMap<>(data);
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public static final List<Call> tracks = Collections.synchronizedList(new ArrayList<>());

    // The last user id given, as the real one keeps it; null before any.
    private String userId;

    public JavaAnalytics(Analytics analytics) {
    }

    public void track(String name, Map<String, ?> properties) {
        tracks.add(new Call(name, properties));
        Log.i(TAG, "track " + name + " " + properties);
    }

    public void identify(Map<String, ?> traits) {
        Log.i(TAG, "identify " + userId + " " + traits);
    }

    public void identify(String userId, Map<String, ?> traits) {
        this.userId = userId;
        identify(traits);
    }
}
