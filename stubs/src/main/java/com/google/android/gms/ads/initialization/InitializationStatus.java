// Stand-in for Google Mobile Ads' InitializationStatus (no ads service on this machine): handed to the init listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
