/*
 * Adapts a Unity-facing service interface onto static APJSDK calls by converting between
 * Unity-friendly types and SDK types. Language strings become APJLanguageType, String arrays
 * become Lists, and JSON strings become maps. Results go back as String-keyed maps, with booleans
 * turned into 1 or 0. The class keeps no state of its own; initialization registers the bridge
 * callback on the APJUnityCallbackHolder singleton and hands that holder to the SDK, so SDK
 * callbacks reach Unity through it.
 */
package com.zaldelor.aplussdk.base.common.bridge.unity;

import android.app.Activity;

import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJEventPlatform;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.bridge.APJBridgeCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class APJUnityServiceImpl implements APJUnityService {

    @Override
    public void initWithSDKLanguage(Activity act, String sdkLanguage, APJBridgeCallback callback) {
        APJUnityCallbackHolder holder = APJUnityCallbackHolder.getInstance();
        holder.setCallback(callback);
        APJSDK.initSDK(act, APJLanguageType.getType(sdkLanguage), holder);
    }

    @Override
    public void setSDKLanguage(String sdkLanguage) {
        APJSDK.setSDKLanguage(APJLanguageType.getType(sdkLanguage));
    }

    @Override
    public void startLogin(Activity act) {
        APJSDK.startLogin(act);
    }

    @Override
    public void openAccountCenter(Activity act) {
        APJSDK.openAccountCenter(act);
    }

    @Override
    public Map<String, Object> getCurrentUser() {
        Map<String, Object> maps = new HashMap<>();
        APJUserModel user = APJSDK.getCurrentUser();
        if (user == null)
            return maps;

        maps.put("userId", user.getUserId());
        maps.put("email", user.getUserEmail());
        // The account type and login type are stored as their getValue() results, so both must be
        // non-null on the user or this throws NullPointerException.
        maps.put("accountType", user.getAccountType().getValue());
        maps.put("accountToken", user.getAccessToken());
        maps.put("crUserId", user.getCrUserId());
        maps.put("boundProviders", user.getBoundProviders());
        maps.put("currentLoginType", user.getCurrentLoginType().getValue());
        return maps;
    }

    @Override
    public void syncRoleInfo(String accountId, String serverId, String serverName, String roleId, String roleName, String level) {
        APJSDK.syncRoleInfo(accountId, serverId, serverName, roleId, roleName, level);
    }

    @Override
    public void buyProduct(String productId, String cpAccountId, String cpServerId, String cpRoleId, String cpOrderId, String cpNotifyUrl, String cpRefundUrl, String cpExtInfo) {
        APJSDK.buyProduct(productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpNotifyUrl, cpRefundUrl, cpExtInfo);
    }

    @Override
    public void queryWithProductIds(String[] productIds) {
        // A mutable copy, as queryProductInfo removes the empty ids; a null array throws
        // NullPointerException here.
        APJSDK.queryProductInfo(new ArrayList<>(Arrays.asList(productIds)));
    }

    @Override
    public void trackEvent(String platform, String eventName, String paramsJson) {
        APJEventPlatform plat = APJEventPlatform.FirebaseEvent;
        if ("AF".equalsIgnoreCase(platform)) {
            plat = APJEventPlatform.AppsflyerEvent;
        } else if ("SG".equalsIgnoreCase(platform)) {
            plat = APJEventPlatform.SegmentEvent;
        } else if ("SI".equalsIgnoreCase(platform)) {
            plat = APJEventPlatform.SingularEvent;
        } else if ("TD".equalsIgnoreCase(platform)) {
            plat = APJEventPlatform.ThinkingDataEvent;
        }
        Map<String, Object> paramsMap = APJStringUtil.mapFromJson(paramsJson);
        APJSDK.trackEvent(plat, eventName, paramsMap);
    }

    @Override
    public void thinkDataDeviceEvent(String eventName, String paramsJson) {
        Map<String, Object> maps = APJStringUtil.mapFromJson(paramsJson);
        APJSDK.thinkDataDeviceEvent(eventName, maps);
    }

    @Override
    public void fetchAppsflyerDeepLinkValue() {
        APJSDK.fetchAppsflyerDeepLinkValue();
    }

    @Override
    public void shareFacebookPathOrUrl(String sharePathOrURLString) {
        APJSDK.shareFacebookPathOrUrl(sharePathOrURLString);
    }

    @Override
    public void shareFacebookImageList(String[] shareImageArray) {
        // Arrays.asList gives a fixed-size list backed by the array, so a null array throws
        // NullPointerException here; the same holds in shareNativeList.
        APJSDK.shareFacebookImageList(Arrays.asList(shareImageArray));
    }

    @Override
    public void shareNativeList(String[] shareArray) {
        APJSDK.shareNativeList(Arrays.asList(shareArray));
    }

    @Override
    public void openAIHelp(String domain) {
        APJSDK.openAIHelp(domain);
    }

    @Override
    public Map<String, Object> getSDKVersion() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", APJSDK.getSDKVersion());
        return map;
    }

    @Override
    public void requestReview() {
        APJSDK.requestReview();
    }

    @Override
    public void checkUserVIPType() {
        APJSDK.checkUserVIPType();
    }

    @Override
    public Map<String, Object> getDeviceId() {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", APJSDK.getDeviceId());
        return map;
    }

    @Override
    public Map<String, Object> getInstallId() {
        Map<String, Object> map = new HashMap<>();
        map.put("installId", APJSDK.getInstallId());
        return map;
    }

    @Override
    public void openWebUrl(String url) {
        APJSDK.openWebUrl(url);
    }

    @Override
    public void logout() {
        APJSDK.logout();
    }

    @Override
    public Map<String, Object> checkSingularDeeplink() {
        Map<String, Object> map = new HashMap<>();
        map.put("singularDeeplink", APJSDK.checkSingularDeeplink());
        return map;
    }

    @Override
    public void showGoogleInterstitialAd(String adUnitId) {
        APJSDK.showGoogleInterstitialAd(adUnitId);
    }

    @Override
    public void checkBirthdaySet() {
        APJSDK.checkBirthdaySet();
    }

    @Override
    public void setBirthday(String birthday) {
        APJSDK.setBirthday(birthday);
    }

    @Override
    public void uploadErrorToFirebase(int errorCode, String errorMsg) {
        APJSDK.uploadErrorToFirebase(errorCode, errorMsg);
    }

    @Override
    public Map<String, Object> getElectricity() {
        Map<String, Object> map = new HashMap<>();
        map.put("value", APJSDK.getElectricity());
        return map;
    }

    @Override
    public Map<String, Object> getNetworkState() {
        Map<String, Object> map = new HashMap<>();
        // The network state is stored as its getValue() result rather than as the enum itself.
        map.put("value", APJSDK.getNetworkState().getValue());
        return map;
    }

    @Override
    public Map<String, Object> isEmulator() {
        Map<String, Object> map = new HashMap<>();
        // The boolean is sent as the int 1 or 0, as in showPayMethodSwitcher.
        map.put("value", APJSDK.isEmulator() ? 1 : 0);
        return map;
    }

    @Override
    public void switchPayMethod() {
        APJSDK.switchPayMethod();
    }

    @Override
    public Map<String, Object> showPayMethodSwitcher() {
        Map<String, Object> map = new HashMap<>();
        map.put("value", APJSDK.showPayMethodSwitcher() ? 1 : 0);
        return map;
    }
}
