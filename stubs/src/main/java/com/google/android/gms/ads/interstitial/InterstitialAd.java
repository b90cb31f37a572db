// Stand-in for Google Mobile Ads' InterstitialAd (no ads service on this machine). load() answers on the main looper with
// an ad for the unit id (empty id: onAdFailedToLoad); its ResponseInfo carries "creative_id" = "creative_" + hex hash of the
// unit id. show() opens a plain full-screen Dialog (kept in lastShown): a TextView with the unit id, a button "Open ad"
// (id OPEN_BUTTON_ID, reports onAdClicked) and a button "Close" (id CLOSE_BUTTON_ID, dismisses: onAdDismissedFullScreenContent).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Each ad here is built locally from the unit id alone, while the real SDK fetches one from the ad
 * network, so content, fill and timing are not those of a real ad.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAdStandIn";
    private static final String DOMAIN = "com.google.android.gms.ads";

    public static final int OPEN_BUTTON_ID = View.generateViewId();
    public static final int CLOSE_BUTTON_ID = View.generateViewId();
    public static volatile Dialog lastShown;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /**
     * The context and adRequest are ignored, and any non-empty unit id loads; the real SDK can
     * report a load failure, such as no fill, even for a valid id.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            Log.d(TAG, "load: empty ad unit id");
            main.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID.", DOMAIN, null, null)));
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("creative_id", "creative_" + Integer.toHexString(adUnitId.hashCode()));
        Log.d(TAG, "load: " + adUnitId);
        main.post(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId, new ResponseInfo(extras))));
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(
                new AdError(3, "The ad has already been shown.", DOMAIN));
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView unitView = new TextView(activity);
        unitView.setText(adUnitId);
        layout.addView(unitView);
        Button open = new Button(activity);
        open.setId(OPEN_BUTTON_ID);
        open.setText("Open ad");
        open.setOnClickListener(v -> {
            Log.d(TAG, "clicked: " + adUnitId);
            if (callback != null) callback.onAdClicked();
        });
        layout.addView(open);
        Button close = new Button(activity);
        close.setId(CLOSE_BUTTON_ID);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnShowListener(d -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        });
        dialog.setOnDismissListener(d -> {
            Log.d(TAG, "dismissed: " + adUnitId);
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        lastShown = dialog;
        Log.d(TAG, "show: " + adUnitId);
        dialog.show();
    }
}
