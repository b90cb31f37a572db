// Stand-in for AppsFlyer's AppsFlyerRequestListener (no AppsFlyer on this machine).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
