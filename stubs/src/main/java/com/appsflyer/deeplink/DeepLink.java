// Stand-in for AppsFlyer's DeepLink (no AppsFlyer on this machine): the values read from the opening link.
package com.appsflyer.deeplink;

public class DeepLink {
    private final String deepLinkValue;
    private final String mediaSource;

    public DeepLink(String deepLinkValue, String mediaSource) {
        this.deepLinkValue = deepLinkValue;
        this.mediaSource = mediaSource;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    @Override
    public String toString() {
        return "{\"deep_link_value\":\"" + deepLinkValue + "\",\"media_source\":\"" + mediaSource + "\"}";
    }
}
