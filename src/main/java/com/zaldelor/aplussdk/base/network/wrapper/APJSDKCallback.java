/*
 * A listener through which the SDK reports results of initialisation, login, payment, product
 * queries, sharing, ads, push tokens and account operations back to the game. Outcomes come in
 * three forms: success/fail pairs with an int code and message, single result methods with a
 * boolean and error text, or success-only notifications such as logout and account deletion.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

import com.zaldelor.aplussdk.base.common.APJDeviceInfoModel;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.payment.APJProductModel;
import com.zaldelor.aplussdk.base.third.APJShareResult;

import java.util.List;

public interface APJSDKCallback {
    //SDK
    void onApjSDKInitSuccess();

    void onApjSDKInitFail(int code, String message);

    void onApjSDKLoginSuccess(APJUserModel userModel);

    void onApjSDKLoginFail(int code, String message);

    void onApjSDKLogoutSuccess();

    void onApjSDKPaymentSuccess(String productId, String apjOrderId, String cpOrderId);

    void onApjSDKPaymentFail(int code, String message);

    void onApjSDKAccountDeleteSuccess();

    void onApjSDKUserVipType(int vipType, String vipTypeName);

    void onApjSDKShareResult(APJShareResult sdkShareStatus);

    void onApjSDKSyncRoleInfoResult(boolean result, String errorMag, APJDeviceInfoModel deviceInfoModel);

    void onApjSDKQueryProductSuccess(List<APJProductModel> products);

    void onApjSDKQueryProductFail(int code, String message);

    void onApjSDKReceiveNotifyToken(String fcmToken);

    void onApjSDKFetchAppsflyerDeepLinkValueSuccess(String deepLinkValue);

    //Google ads
    void onApjSDKGoogleAdLoaded(String adUnitId, String creativeId);

    /**
     * APJAdManager calls this when an interstitial is dismissed, not when it starts showing. A
     * load failure or show failure produces no call on any of the ad methods.
     */
    void onApjSDKGoogleAdFinishSuccess(String adUnitId);

    void onApjSDKGoogleAdClicked(String adUnitId);

    //User
    void onApjSetBirthdayResult(Boolean result, String errorMsg);

    /**
     * isAdult uses APJAdultEnum, whose NotSet value covers the case where neither adult nor
     * not-adult is known. It is reported alongside the separate birthdaySet flag.
     */
    void onApjCheckBirthdayResult(Boolean result, String errorMsg, Boolean birthdaySet, APJAdultEnum isAdult);

    void onApjUnBindThirdPlatformSuccess(APJBindType bindType);

    void onApjBindThirdPlatformSuccess(APJBindType bindType);

    void onApjEmailRegisterSuccess(String email);

    void onApjBindAPJAccountSuccess(String accountName);
}
