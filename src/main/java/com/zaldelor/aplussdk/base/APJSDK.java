/*
 * Static entry points through which a game drives the SDK: each method checks SDK state and then
 * hands off to network, payment, third-party, UI or device helpers. initSDK must come first,
 * because most calls print a message and return until APJHttp.initSuccess() reports true. Calls
 * that act for a user, such as role sync, purchase, product query and logout, also need isLogin.
 * initSDK, startLogin and openAccountCenter store the passed activity in APJDeviceUtil, and
 * requestReview and checkNewIntent later read it from there. Outcomes of role sync and purchase
 * reach the game through the APJSDKCallback stored by initSDK, not through return values.
 */
package com.zaldelor.aplussdk.base;

import android.app.Activity;
import android.content.Intent;

import com.zaldelor.aplussdk.base.common.APJAccountType;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJEventPlatform;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJNetworkState;
import com.zaldelor.aplussdk.base.common.APJPaymentType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSDKCallback;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;
import com.zaldelor.aplussdk.base.third.APJAdManager;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJAccountCenterFragment_CR;
import com.zaldelor.aplussdk.base.ui.APJAgeFragment;
import com.zaldelor.aplussdk.base.ui.APJLinkThirdCenterFragment;
import com.zaldelor.aplussdk.base.ui.APJPaymentSettingFragment;
import com.zaldelor.aplussdk.base.ui.APJThirdCenterFragment;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class APJSDK {
    /***
     * 初始化SDK
     *
     * @param activity 当前界面的activity
     */
    static public void initSDK(final Activity activity, final APJLanguageType language, final APJSDKCallback callback) {
        // The callback is stored first and then read back. A null callback therefore stays stored,
        // and the method returns before the activity is recorded or initialization is scheduled.
        APJHttp.setSdkCallback(callback);
        if (APJHttp.getSdkCallback() == null) {
            APJDeviceUtil.print("please set sdk callback first!");
            return;
        }
        APJDeviceUtil.print("初始化 的Activity: " + activity.toString());
        APJDeviceUtil.setActivity(activity);
        // Initialization goes through APJDeviceUtil.mainThread, and success is read later from
        // APJHttp.initSuccess(). This method itself reports nothing back.
        APJDeviceUtil.mainThread(() -> APJHttp.initSDK(language));
    }

    static public void setSDKLanguage(APJLanguageType language) {
        APJLanguageUtil.setLanguage(language);
    }

    static public boolean isInitialized() {
        return APJHttp.initSuccess();
    }

    static public boolean isLogin() {
        // Both conditions are needed, so a user known to APJUserModel does not count as logged in
        // until initialization has succeeded.
        return APJHttp.initSuccess() && APJUserModel.isLogin();
    }

    static public void startLogin(Activity activity) {
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init First!");
            return;
        }
        APJDeviceUtil.print("登录 的Activity: " + activity.toString());
        APJDeviceUtil.setActivity(activity);
        APJDeviceUtil.mainThread(APJHttp::login);
        // The IP address request is issued every time the init check passes, alongside the login
        // scheduled on the main thread.
        APJDeviceUtil.requestIpAddress();
    }

    static public void openAccountCenter(Activity activity) {
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init First!");
            return;
        }
        // A logged-out caller is sent into startLogin instead. Nothing here reopens the account
        // center after that login finishes.
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            startLogin(activity);
            return;
        }
        APJDeviceUtil.print("打开个人中心 的Activity: " + activity.toString());
        APJDeviceUtil.setActivity(activity);
        // There are three possible screens: the CR flag selects its own center, and otherwise an
        // APJ account type gets the link-third center while any other type gets the third-party
        // center.
        if (APJInitParam.isCR()) {
            APJDeviceUtil.mainThread(() -> APJAccountCenterFragment_CR.newInstance().show());
        } else {
            APJUserModel currentUser = APJUserModel.currentUser();
            if (currentUser != null) {
                if (currentUser.getAccountType() == APJAccountType.APJ) {
                    APJDeviceUtil.mainThread(() -> APJLinkThirdCenterFragment.newInstance().show());
                } else {
                    APJDeviceUtil.mainThread(() -> APJThirdCenterFragment.newInstance().show());
                }
            } else {
                APJDeviceUtil.print("openAccountCenter error: local user is null!");
            }
        }
    }

    // 获取当前登录用户
    static public APJUserModel getCurrentUser() {
        if (!isLogin()) {
            APJDeviceUtil.print("please login first!");
            return null;
        }

        return APJUserModel.currentUser();
    }

    static public void syncRoleInfo(String accountId, String serverId, String serverName, String roleId, String roleName, String level) {
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        // The role id is saved before the empty-argument check, so even a call that then fails
        // overwrites the stored role id.
        APJLocalUtil.saveGlobalString("sync_role_id_key", roleId);

        String values = "\n" +
                "AccountId:" + accountId +
                "\nServerId:" + serverId +
                "\nServerName:" + serverName +
                "\nRoleId:" + roleId +
                "\nRoleName:" + roleName +
                "\nLevel:" + level;

        APJDeviceUtil.print("syncRoleInfo values: " + values);

        // If any one of the six arguments is empty, the callback receives false, the value dump
        // and null device info, and nothing is sent to the server.
        if (APJStringUtil.isEmpty(accountId) || APJStringUtil.isEmpty(serverId) || APJStringUtil.isEmpty(serverName) || APJStringUtil.isEmpty(roleId) || APJStringUtil.isEmpty(roleName) || APJStringUtil.isEmpty(level)) {
            APJHttp.getSdkCallback().onApjSDKSyncRoleInfoResult(false, "fail，有参数是空或者空字符串：" + values, null);
            return;
        }

        String mSdkUserId = APJUserModel.userId();
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("gAccountId", accountId);
        jsonMap.put("gServerId", serverId);
        jsonMap.put("gServerName", serverName);
        jsonMap.put("gRoleId", roleId);
        jsonMap.put("gRoleName", roleName);
        jsonMap.put("gLevel", level);
        // The SDK's own user id is added to the game values (keys prefixed with g), and the whole
        // map is stored as one JSON string under sync_role_info_key.
        jsonMap.put("sdkUserId", mSdkUserId);
        String jsonString = new JSONObject(jsonMap).toString();
        APJLocalUtil.saveGlobalString("sync_role_info_key", jsonString);
        APJHttp.syncRoleInfo(accountId, serverId, serverName, roleId, roleName, level);

        APJThirdManager.updateAIHelpUser(roleId, roleName, serverId, serverName, accountId, level, mSdkUserId);

        // getCurrentUser returns null when isLogin fails or APJUserModel has no current user. In
        // that case only the Segment linking is skipped, and the success callback below still
        // fires.
        APJUserModel cUser = APJSDK.getCurrentUser();
        if (cUser != null) {
            APJThirdManager.segmentIdentifyAndLinked(cUser.getCurrentLoginType());
        } else {
            APJDeviceUtil.print("APJUserModel currentUser() Error: local user is null!");
        }

        // Success is reported right after the helpers are called. It does not depend on anything
        // returned by APJHttp.syncRoleInfo.
        APJHttp.getSdkCallback().onApjSDKSyncRoleInfoResult(true, "success", APJDeviceUtil.getDeviceInfo());
    }

    static public void buyProduct(String productId, String cpAccountId, String cpServerId, String cpRoleId, String cpOrderId, String cpNotifyUrl, String cpRefundUrl, String cpExtInfo) {
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        // With the Japan age limit on, two asynchronous checks run in sequence. If no birthday is
        // set, APJAgeFragment is shown and handed all purchase arguments. If the birthday is set
        // but payment is not allowed, the game gets onApjSDKPaymentFail with PaymentLimitedCode
        // and a fixed Japanese message.
        if (APJHttp.getSdkParam().isOpenJapanAgeLimit()) {
            APJHttp.checkBirthdaySetOrNot_JP((isAgeLimitSet) -> {
                if (isAgeLimitSet) {
                    APJHttp.checkPayment_JP((isPaymentAllowed) -> {
                        if (isPaymentAllowed) {
                            APJPayWrapper.getInstance().buyProduct(productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpNotifyUrl, cpRefundUrl, cpExtInfo, true);
                        } else {
                            APJHttp.getSdkCallback().onApjSDKPaymentFail(APJPayWrapper.PaymentLimitedCode, "今月の課金額はすでに上限を達しているため、制限がかけられています。来月からもう一度試してください。");
                        }
                    });
                } else {
                    APJAgeFragment fragment = APJAgeFragment.newInstance();
                    fragment.setBuyProductInfo(productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpNotifyUrl, cpRefundUrl, cpExtInfo, true);
                    fragment.show();
                }
            });
        } else {
            // Without the age limit, the purchase goes straight to the pay wrapper. The final
            // argument is true on every path in this method.
            APJPayWrapper.getInstance().buyProduct(productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpNotifyUrl, cpRefundUrl, cpExtInfo, true);
        }
    }

    static public void queryProductInfo(List<String> mProductInfo) {
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        // Nothing is returned here. Any product details come back through the payment wrapper's
        // own flow.
        APJPayWrapper.getInstance().queryProductInfo(mProductInfo);
    }

    static public void trackEvent(APJEventPlatform platform, String eventName, Map<String, Object> eventMap) {
        // There is no init or login check, so events are forwarded whatever the SDK state.
        APJThirdManager.trackEvent(platform, eventName, eventMap);
    }

    static public void thinkDataDeviceEvent(String eventName, Map<String, Object> eventMap) {
        APJThirdManager.thinkDataDeviceEvent(eventName, eventMap);
    }

    static public void fetchAppsflyerDeepLinkValue() {
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.fetchAppsflyerDeepLinkValue();
    }

    static public void shareFacebookPathOrUrl(String imagePath) {
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.shareFacebookPathOrUrl(imagePath);
    }

    static public void shareFacebookImageList(List<String> sourceList) {
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.shareFacebookImageList(sourceList);
    }

    static public void shareNativeList(List<String> shareLinkList) {
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.shareNativeList(shareLinkList);
    }

    static public void openAIHelp(String entranceID) {
        if (!isInitialized()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        // If no AI Help app id is configured, the method returns silently. The toast appears only
        // when an app id exists but the configured entrance id is empty.
        APJInitParam param = APJHttp.getSdkParam();
        if (APJStringUtil.isEmpty(param.getAiHelpAppId())) {
            return;
        }

        String appEntranceID = param.getAiHelpEntranceId();
        if (APJStringUtil.isEmpty(appEntranceID)) {
            APJToastDialog.showToast("请在 agj_sdk_config.json 中配置 aiHelpEntranceId。");
            return;
        }
        // The entrance id passed to APJThirdManager comes from the SDK config returned by
        // APJHttp.getSdkParam.
        APJThirdManager.openAIHelp(appEntranceID, "");
    }

    static public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unconditionally, so the third-party handlers see every activity result even
        // before initialization.
        APJThirdManager.onActivityResult(requestCode, resultCode, data);
    }

    static public void requestReview() {
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        // Both the review manager and the launch use the activity last stored in APJDeviceUtil. A
        // failed request task is ignored without a log, and a completed launch only prints a line.
        ReviewManager manager = ReviewManagerFactory.create(APJDeviceUtil.getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(APJDeviceUtil.getActivity(), reviewInfo);
                flow.addOnCompleteListener(task1 -> APJDeviceUtil.print("requestReview() addOnCompleteListener!"));
            }
        });
    }

    static public void onResume() {
        if (!isInitialized()) {
            return;
        }

        // Resume handling for payments runs only once initialization has succeeded.
        APJPayWrapper.getInstance().onResume();
    }

    static public void checkUserVIPType() {
        APJThirdManager.checkUserVIPType();
    }

    static public String getDeviceId() {
        return APJDeviceUtil.getDID();
    }

    static public String getInstallId() {
        return APJDeviceUtil.getPID();
    }

    static public void openWebUrl(String url) {
        if (!isInitialized()) {
            return;
        }

        APJWebActivity.startWithUrl(url);
    }

    static public void logout() {
        if (!isLogin()) {
            return;
        }

        APJHttp.sdkLogoutWithCallback();
    }

    /**
     * This is a one-shot read: a non-empty stored deeplink is cleared after it is read, so a
     * second call returns the empty default until something stores a new value.
     */
    static public String checkSingularDeeplink() {
        String deepLink = APJLocalUtil.getGlobalString("Singular_deeplink_key", "");
        if (!APJStringUtil.isEmpty(deepLink)) {
            APJLocalUtil.saveGlobalString("Singular_deeplink_key", "");
        }
        return deepLink;
    }

    static public void checkNewIntent(final Intent intent) {
        // Push detection runs before the init check, so notification events are processed even
        // when the SDK is not initialized. The presence of any extras key containing
        // google.delivered_priority is enough.
        if (intent != null && intent.getExtras() != null) {
            boolean isNotifyEvent = false;
            Set<String> sets = intent.getExtras().keySet();
            for (String va : sets) {
                if (va.contains("google.delivered_priority")) {
                    isNotifyEvent = true;
                }
            }

            if (isNotifyEvent) {
                APJThirdManager.processNotifyEvent();
            }
        }

        if (!isInitialized()) {
            return;
        }

        Activity activity = APJDeviceUtil.getActivity();
        if (activity == null) {
            return;
        }

        // The stored activity's intent is replaced before APJThirdManager.checkNewIntent runs, so
        // getIntent on that activity returns this new intent.
        activity.setIntent(intent);
        APJThirdManager.checkNewIntent();
    }

    static public void showGoogleInterstitialAd(String json) {
        if (!isInitialized()) {
            return;
        }

        APJInitParam param = APJHttp.getSdkParam();
        // The ad is shown only when Google ads are enabled in the SDK config and the json argument
        // is non-empty.
        if (param.isEnableGoogleAd() && !APJStringUtil.isEmpty(json)) {
            APJAdManager.showGoogleInterstitialAd(json);
        }
    }

    static public void checkBirthdaySet() {
        // Both birthday calls are silent no-ops unless the user is logged in and the CR age-limit
        // flag is set.
        if (!isLogin()) {
            return;
        }

        if (!APJInitParam.isCREnableAgeLimit()) {
            return;
        }

        APJHttp.checkBirthdaySet();
    }

    static public void setBirthday(String birthday) {
        if (!isLogin()) {
            return;
        }

        if (!APJInitParam.isCREnableAgeLimit()) {
            return;
        }

        APJHttp.setBirthday(birthday);
    }

    static public boolean isEmulator() { return APJDeviceUtil.isEmulator(); }

    static public float getElectricity() { return APJDeviceUtil.getElectricity(); }

    static public APJNetworkState getNetworkState() { return APJDeviceUtil.getNetworkState(); }

    static public void uploadErrorToFirebase(int stateCode, String error) {
        if (!isInitialized()) {
            APJDeviceUtil.print("uploadErrorToFirebase： sdk not init.");
            return;
        }

        APJThirdManager.uploadErrorToFirebase(stateCode, error);
    }

    static public void switchPayMethod() {
        // This reuses the visibility rule below, so the payment setting screen opens only when
        // PayPal is enabled and the payment type is US.
        if (!showPayMethodSwitcher()) {
            return;
        }

        APJPaymentSettingFragment.newInstance().show();
    }

    static public boolean showPayMethodSwitcher() {
        if (!APJInitParam.paypalEnable()) {
            return false;
        }
        return APJPaymentType.isUS();
    }

    // 获取SDK版本号
    static public String getSDKVersion() {
        // The version is a constant in code and is not read from any configuration.
        return "4.2.2";
    }
}
