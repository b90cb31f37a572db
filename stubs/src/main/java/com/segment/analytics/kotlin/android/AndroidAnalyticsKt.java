// Stand-in for Segment analytics-kotlin's Android factory (file facade AndroidAnalyticsKt; no Segment on this machine):
// builds the Configuration, lets the caller adjust it and records each Analytics made.
package com.segment.analytics.kotlin.android;

import android.content.Context;
import android.util.Log;

import com.segment.analytics.kotlin.core.Analytics;
import com.segment.analytics.kotlin.core.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AndroidAnalyticsKt {
    // Every Analytics made, with its configuration.
    public static final List<Analytics> created = Collections.synchronizedList(new ArrayList<>());

    private AndroidAnalyticsKt() {
    }

    public static Analytics Analytics(String writeKey, Context context, Function1<? super Configuration, Unit> configs) {
        Configuration configuration = new Configuration(writeKey);
        configs.invoke(configuration);
        Analytics analytics = new Analytics();
        created.add(analytics);
        Log.i("Segment", "Analytics " + configuration);
        return analytics;
    }
}
