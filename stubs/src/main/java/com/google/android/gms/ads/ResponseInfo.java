// Stand-in for Google Mobile Ads' ResponseInfo (no ads service on this machine): the extras of a loaded ad
// ("creative_id", derived from the ad unit id by InterstitialAd).
package com.google.android.gms.ads;

import android.os.Bundle;

public final class ResponseInfo {
    private final Bundle responseExtras;

    public ResponseInfo(Bundle responseExtras) {
        this.responseExtras = responseExtras;
    }

    public Bundle getResponseExtras() {
        return responseExtras;
    }
}
