// Stand-in for Segment analytics-kotlin's Analytics (no Segment on this machine): holds its configuration.
package com.segment.analytics.kotlin.core;

public class Analytics {
    private final Configuration configuration;

    public Analytics(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
