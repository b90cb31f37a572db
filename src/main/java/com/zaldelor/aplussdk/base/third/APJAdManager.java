/*
 * Loads Google AdMob interstitial ads and shows each one as soon as it arrives, reporting load,
 * click and dismissal to the game through APJHttp's SDK callback. init() starts the Mobile Ads SDK
 * on the main thread. showGoogleInterstitialAd() takes the current activity, shows a loading view
 * and requests the ad. On success it stores the ad, attaches full-screen callbacks through
 * bindCallback() and shows it. All state is static and shared: the loading flag blocks overlapping
 * requests, and adId holds the last requested unit, which every later callback reports.
 */
package com.zaldelor.aplussdk.base.third;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** @noinspection unused*/
public class APJAdManager {
    /**
     * Holds the current ad, set only on a successful load and cleared on dismissal, failure to
     * show or failure to load. bindCallback() reads it, so it must be assigned before that call.
     */
    private static InterstitialAd mInterstitialAd;
    public static void init(Activity activity) {
        APJDeviceUtil.mainThread(() -> {
            // Initialize the Google Mobile Ads SDK
            MobileAds.initialize(activity, initializationStatus ->
                    APJDeviceUtil.print("谷歌广告：初始化成功"));
        });
    }
    /**
     * This is true from the start of a request until either load callback runs. While it is true,
     * further show requests are dropped with only a log line.
     */
    private static boolean adIsLoading;
    private static String adId;
    public static void showGoogleInterstitialAd(String adUnitId) {
        Activity activity = APJDeviceUtil.getActivity();
        if (activity == null) {
            APJDeviceUtil.print("谷歌广告： showAd activity == null");
            return;
        }
        if (adIsLoading) {
            APJDeviceUtil.print("谷歌广告： showAd adIsLoading");
            return;
        }

        // The flag is set before the async load, so a second call during the load returns early
        // instead of starting another request.
        adIsLoading = true;
        adId = adUnitId;
        APJLoading.showLoading();

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        adIsLoading = false;
                        mInterstitialAd = interstitialAd;
                        // Callbacks are attached before show() so click, impression and dismissal
                        // events reach the handlers.
                        bindCallback();
                        mInterstitialAd.show(activity);
                        APJLoading.dismissLoading();
                        APJDeviceUtil.print("谷歌广告：onAdLoaded" + " 成功");
                        try {
                            ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                            Bundle extras = responseInfo.getResponseExtras();
                            String creativeId = extras.getString("creative_id");
                            // A missing creative_id becomes "" so the game never receives null.
                            // Any exception in this lookup skips the onApjSDKGoogleAdLoaded call
                            // entirely.
                            creativeId = APJStringUtil.isEmpty(creativeId) ? "" : creativeId;
                            APJHttp.getSdkCallback().onApjSDKGoogleAdLoaded(adId, creativeId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On load failure the game gets no SDK callback; only the flag, the
                        // reference and the loading view are reset.
                        adIsLoading = false;
                        mInterstitialAd = null;
                        APJLoading.dismissLoading();
                        APJDeviceUtil.print("谷歌广告：adUnitId: " + adUnitId + "\n\nonAdLoaded" + " 失败 " + loadAdError);
                    }
                });
    }

    private static void bindCallback() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                APJDeviceUtil.print("谷歌广告：Ad was clicked.");
                APJHttp.getSdkCallback().onApjSDKGoogleAdClicked(adId);

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                APJDeviceUtil.print("谷歌广告：Ad dismissed fullscreen content.");
                mInterstitialAd = null;
                // Finish is reported on dismissal, so the game learns the ad is done only after
                // the user closes it.
                APJHttp.getSdkCallback().onApjSDKGoogleAdFinishSuccess(adId);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                APJDeviceUtil.print("谷歌广告：Ad failed to show fullscreen content.");
                // A show failure clears the reference but sends nothing to the game.
                mInterstitialAd = null;
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                APJDeviceUtil.print("谷歌广告：Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                APJDeviceUtil.print("谷歌广告：Ad showed fullscreen content.");
            }
        });
    }

}
