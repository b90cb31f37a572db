/*
 * Declares the operations exposed under the bridge service name APJUnityService. Each method
 * carries an APJBridgeMethod string, and each caller-supplied parameter carries an APJBridgeParam
 * key, while Activity arguments carry no key. Every method either returns a String-keyed Map or
 * returns nothing. initWithSDKLanguage also takes an APJBridgeCallback, the same type the callback
 * holder stores for pushing later events.
 */
package com.zaldelor.aplussdk.base.common.bridge.unity;

import android.app.Activity;

import com.zaldelor.aplussdk.base.common.bridge.APJBridgeCallback;
import com.zaldelor.aplussdk.base.common.bridge.APJIBridgeService;
import com.zaldelor.aplussdk.base.common.bridge.annotation.APJBridgeMethod;
import com.zaldelor.aplussdk.base.common.bridge.annotation.APJBridgeParam;
import com.zaldelor.aplussdk.base.common.bridge.annotation.APJBridgeService;

import java.util.Map;

@APJBridgeService("APJUnityService")
public interface APJUnityService extends APJIBridgeService {
    /**
     * The language value is keyed by the method name itself rather than by language. Several
     * single-argument methods below follow the same pattern, such as setSDKLanguage, openWebUrl
     * and setBirthday.
     */
    @APJBridgeMethod("initWithSDKLanguage")
    void initWithSDKLanguage(Activity context,
                             @APJBridgeParam("initWithSDKLanguage") String language,
                             APJBridgeCallback bridgeCallback);

    @APJBridgeMethod("openAccountCenter")
    void openAccountCenter(Activity context);

    @APJBridgeMethod("startLogin")
    void startLogin(Activity context);

    /**
     * Takes eight string arguments, each under a key equal to its parameter name, so any
     * structured data such as cpExtInfo has to be passed as text.
     */
    @APJBridgeMethod("buyProduct")
    void buyProduct(@APJBridgeParam("productId") String productId,
                    @APJBridgeParam("cpAccountId") String cpAccountId,
                    @APJBridgeParam("cpServerId") String cpServerId,
                    @APJBridgeParam("cpRoleId") String cpRoleId,
                    @APJBridgeParam("cpOrderId") String cpOrderId,
                    @APJBridgeParam("cpNotifyUrl") String cpNotifyUrl,
                    @APJBridgeParam("cpRefundUrl") String cpRefundUrl,
                    @APJBridgeParam("cpExtInfo") String cpExtInfo
    );

    /**
     * arrayClz = String.class goes with the String[] type here. The two share-list methods below
     * use the same form.
     */
    @APJBridgeMethod("queryWithProductIds")
    void queryWithProductIds(@APJBridgeParam(arrayClz = String.class, value = "queryWithProductIds") String[] productIds);

    @APJBridgeMethod("shareFacebookPathOrUrl")
    void shareFacebookPathOrUrl(@APJBridgeParam("shareFacebookPathOrUrl") String pathOrUrl);

    @APJBridgeMethod("shareFacebookImageList")
    void shareFacebookImageList(@APJBridgeParam(arrayClz = String.class, value = "shareFacebookImageList") String[] imagePath);

    @APJBridgeMethod("shareNativeList")
    void shareNativeList(@APJBridgeParam(arrayClz = String.class, value = "shareNativeList") String[] paths);

    /**
     * The event payload is passed as one string under the key json rather than as separate
     * parameters.
     */
    @APJBridgeMethod("trackEvent")
    void trackEvent(@APJBridgeParam("track") String track,
                    @APJBridgeParam("name") String name,
                    @APJBridgeParam("json") String json
    );

    /**
     * This getter and the ones after it return a String-keyed Map instead of a plain value. That
     * is the form every non-void method in this interface uses.
     */
    @APJBridgeMethod("getNetworkState")
    Map<String, Object> getNetworkState();

    @APJBridgeMethod("getDeviceId")
    Map<String, Object> getDeviceId();

    @APJBridgeMethod("getInstallId")
    Map<String, Object> getInstallId();

    @APJBridgeMethod("getElectricity")
    Map<String, Object> getElectricity();

    @APJBridgeMethod("isEmulator")
    Map<String, Object> isEmulator();

    @APJBridgeMethod("getSDKVersion")
    Map<String, Object> getSDKVersion();

    @APJBridgeMethod("getCurrentUser")
    Map<String, Object> getCurrentUser();

    @APJBridgeMethod("requestReview")
    void requestReview();

    @APJBridgeMethod("fetchAppsflyerDeepLinkValue")
    void fetchAppsflyerDeepLinkValue();

    @APJBridgeMethod("checkSingularDeeplink")
    Map<String, Object> checkSingularDeeplink();

    @APJBridgeMethod("logout")
    void logout();

    @APJBridgeMethod("setSDKLanguage")
    void setSDKLanguage(@APJBridgeParam("setSDKLanguage") String lang);

    @APJBridgeMethod("thinkDataDeviceEvent")
    void thinkDataDeviceEvent(@APJBridgeParam("thinkDataDeviceEvent") String event,
                              @APJBridgeParam("json") String json
    );

    /**
     * All role fields are strings, including gLevel, and each is keyed by its own parameter name.
     */
    @APJBridgeMethod("syncRoleInfo")
    void syncRoleInfo(@APJBridgeParam("gAccountId") String gAccountId,
                      @APJBridgeParam("gServerId") String gServerId,
                      @APJBridgeParam("gServerName") String gServerName,
                      @APJBridgeParam("gRoleId") String gRoleId,
                      @APJBridgeParam("gRoleName") String gRoleName,
                      @APJBridgeParam("gLevel") String gLevel);

    @APJBridgeMethod("checkUserVIPType")
    void checkUserVIPType();

    @APJBridgeMethod("openWebUrl")
    void openWebUrl(@APJBridgeParam("openWebUrl") String url);

    @APJBridgeMethod("openAIHelp")
    void openAIHelp(@APJBridgeParam("openAIHelp") String url);

    @APJBridgeMethod("switchPayMethod")
    void switchPayMethod();

    @APJBridgeMethod("showPayMethodSwitcher")
    Map<String, Object> showPayMethodSwitcher();

    /**
     * This is the only int parameter in the interface. The code is keyed by the method name and
     * the text by description.
     */
    @APJBridgeMethod("uploadErrorToFirebase")
    void uploadErrorToFirebase(@APJBridgeParam("uploadErrorToFirebase") int code,
                               @APJBridgeParam("description") String description);

    @APJBridgeMethod("checkBirthdaySet")
    void checkBirthdaySet();

    @APJBridgeMethod("setBirthday")
    void setBirthday(@APJBridgeParam("setBirthday") String yearMonthDayString);

    @APJBridgeMethod("showGoogleInterstitialAd")
    void showGoogleInterstitialAd(@APJBridgeParam("showGoogleInterstitialAd") String adUnitID);
}
