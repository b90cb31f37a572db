// Stand-in for AppsFlyer's DeepLinkListener (no AppsFlyer on this machine).
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
