// Stand-in for AppsFlyer's AppsFlyerConsent (no AppsFlyer on this machine).
package com.appsflyer;

/**
 * Unlike the public class, this stub has no getters for these three values; only toString shows
 * them.
 */
public final class AppsFlyerConsent {
    private final boolean userSubjectToGDPR;
    private final Boolean hasConsentForDataUsage;
    private final Boolean hasConsentForAdsPersonalization;

    private AppsFlyerConsent(boolean userSubjectToGDPR, Boolean dataUsage, Boolean adsPersonalization) {
        this.userSubjectToGDPR = userSubjectToGDPR;
        this.hasConsentForDataUsage = dataUsage;
        this.hasConsentForAdsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, null, null);
    }

    @Override
    public String toString() {
        return "AppsFlyerConsent{gdpr=" + userSubjectToGDPR + ", dataUsage=" + hasConsentForDataUsage
                + ", adsPersonalization=" + hasConsentForAdsPersonalization + "}";
    }
}
