// Stand-in for Segment analytics-kotlin's Configuration (no Segment on this machine): holds the write key and the settings.
package com.segment.analytics.kotlin.core;

/**
 * Holds the write key and only five settings; the library's Configuration also holds the
 * application, storage provider, API host and more.
 */
public class Configuration {
    private final String writeKey;
    private int flushAt = 20;
    private int flushInterval = 30;
    private boolean collectDeviceId = false;
    private boolean trackApplicationLifecycleEvents = false;
    private boolean trackDeepLinks = false;

    public Configuration(String writeKey) {
        this.writeKey = writeKey;
    }

    public void setFlushAt(int flushAt) {
        this.flushAt = flushAt;
    }

    public void setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
    }

    public void setCollectDeviceId(boolean collectDeviceId) {
        this.collectDeviceId = collectDeviceId;
    }

    public void setTrackApplicationLifecycleEvents(boolean track) {
        this.trackApplicationLifecycleEvents = track;
    }

    public void setTrackDeepLinks(boolean trackDeepLinks) {
        this.trackDeepLinks = trackDeepLinks;
    }

    @Override
    public String toString() {
        return "Configuration(writeKey=" + writeKey + ", flushAt=" + flushAt + ", flushInterval=" + flushInterval
                + ", collectDeviceId=" + collectDeviceId + ", trackApplicationLifecycleEvents=" + trackApplicationLifecycleEvents
                + ", trackDeepLinks=" + trackDeepLinks + ")";
    }
}
