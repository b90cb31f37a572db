/*
 * Wraps the SDK's server calls, and the state around them, in static methods. They cover
 * initialization, account login and binding, role sync, order creation and purchase upload, age
 * checks for the JP and CR variants, CR token handling, and a few helpers. Almost every method
 * fills a HashMap of form fields and posts it through APJRequest. The endpoint is usually chosen
 * by APJInitParam.isCR(), and the APJRequestCallback result becomes a call on the caller's
 * listener or on the global APJSDKCallback. The static fields hold shared process-wide state: the
 * loaded config and callback, init flags, the cached integrity token, the PayPal poll counter and
 * a cached reward image. setSdkCallback must run before initSDK, because initSuccess() and most
 * result paths read the callback through getSdkCallback().
 */
package com.zaldelor.aplussdk.base.network.wrapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;

import cn.thinkingdata.analytics.TDAnalytics;

import com.android.billingclient.api.Purchase;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJCloseType;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.Callback;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.common.VCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.APJErrorModel;
import com.zaldelor.aplussdk.base.network.APJHttpDns;
import com.zaldelor.aplussdk.base.network.APJRequest;
import com.zaldelor.aplussdk.base.network.APJRequestCallback;
import com.zaldelor.aplussdk.base.network.APJResponseModel;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.payment.APJBillingSecurity;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;
import com.zaldelor.aplussdk.base.payment.APJProductModel;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJBaseFragment;
import com.zaldelor.aplussdk.base.ui.APJConfirmDialog;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.zaldelor.aplussdk.base.ui.APJProtocolDialog;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;
import com.appsflyer.AppsFlyerLib;
import com.auth0.android.jwt.JWT;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

/**
 * Never instantiated in the code shown; every member is static, so all callers share the fields
 * below.
 */
public class APJHttp {

    /**
     * Play Integrity token sent with login and register requests. null means none has been
     * requested yet. getGoogleSafeToken hands back any non-null value from this field, the empty
     * string included, without a new request. The non-CR login paths set it to empty after a
     * successful request.
     */
    public static String googleSafeToken;
    /**
     * Set only inside initRequestSuccess, once the protocol step is passed. It is read through
     * initSuccess(), which also requires the callback and config to be present.
     */
    private static boolean initSuccess;
    /**
     * Guards initSDK against re-entry while its body runs. It is cleared as soon as
     * initRequestSuccess returns, which can be before the protocol dialog has been accepted.
     */
    private static boolean isInitializing;
    /**
     * Limits refreshCrToken to one token refresh at a time. Both the success and failure branches
     * of getCrAccessToken clear it again.
     */
    private static boolean isCrLoading;
    /**
     * Process-wide cache for setRewordImage. Once one download succeeds, every later call shows
     * this bitmap, whatever URL it passes.
     */
    private static Bitmap rewardBitmap;
    /**
     * Poll counter shared by every PayPal result check. startCheckPaypalResult sets it to zero,
     * and checkPaypalOrderResult stops polling once it passes 15.
     */
    private static int WebPayCheckCount;
    /**
     * Config object returned by APJInitParam.getConfigParam(). getSdkParam loads it lazily, and
     * initSDK reloads it on every call.
     */
    private static APJInitParam sdkParam;
    /**
     * Game-side receiver for init, login, payment and birthday results.
     */
    private static APJSDKCallback sdkCallback;

    /**
     * Returns the field even when it is null and only logs in that case. Callers that chain a call
     * onto the result therefore need setSdkCallback to have run first.
     */
    public static APJSDKCallback getSdkCallback() {

        if (sdkCallback == null) {
            APJDeviceUtil.print("\n\ngetSdkCallback() is null !\n\n");
        }

        return sdkCallback;
    }

    /**
     * Loads the config on first use, so it also works before initSDK. If loading fails it logs and
     * returns null, and the next call tries to load again.
     */
    public static APJInitParam getSdkParam() {

        if (sdkParam == null) {
            sdkParam = APJInitParam.getConfigParam();
        }
        if (sdkParam == null) {
            Log.d("APJSDKLogger", "getSdkParam() is null !");
        }

        return sdkParam;
    }

    public static void setSdkCallback(APJSDKCallback callback) {
        sdkCallback = callback;
    }

    public static boolean initSuccess() {

        // Only a log hint; the return below is what enforces the rule.
        if (APJHttp.sdkCallback == null || APJHttp.sdkParam == null) {
            APJDeviceUtil.print("please set apj sdk callback and sdkParams can not be null!");
        }

        // True only when init has finished and both the callback and config are set.
        return initSuccess && sdkCallback != null && sdkParam != null;
    }

    /**
     * Reports init success to the game through APJThirdManager.processInitSuccessCallback, and
     * does nothing when no callback is set. For GDPR users the answer to the consent dialog is
     * stored as google_permission "true" or "false". google_alert_showed is stored at the same
     * time, so the dialog appears only once. AppsFlyer is started in this method only on the GDPR
     * path, always after the choice has been stored.
     */
    private static void performInitSuccess() {

        if (getSdkCallback() != null) {

            if (getSdkParam().isGDPRUser()) {

                // Ask GDPR users for ad consent once before starting AppsFlyer
                String shown = APJLocalUtil.getGlobalString(
                        "google_alert_showed",
                        ""
                );
                // An empty google_alert_showed means the dialog has never been answered on this
                // install.
                if (APJStringUtil.isEmpty(shown)) {

                    // The dialog appears 800 ms later. The success callback then waits until one
                    // of the buttons is tapped.
                    APJDeviceUtil.delay(800, () -> APJConfirmDialog.show(
                            APJLanguageUtil.getString("google_ad_title"),
                            APJLanguageUtil.getString("google_ad_info"),
                            APJLanguageUtil.getString("google_ad_yes"),
                            APJLanguageUtil.getString("google_ad_no"),
                            new APJConfirmAndCancelListener() {
                                @Override
                                public void onConfirmTap() {
                                    APJLocalUtil.saveGlobalString(
                                            "google_alert_showed",
                                            "true"
                                    );
                                    APJLocalUtil.saveGlobalString(
                                            "google_permission",
                                            "true"
                                    );

                                    APJConfirmDialog.dismissDialog();
                                    // Both buttons run the same steps and differ only in the
                                    // stored permission value. The success callback follows 500 ms
                                    // after AppsFlyer is started.
                                    APJThirdManager.initAppsFlyer(APJDeviceUtil.getActivity());

                                    APJDeviceUtil.delay(500, APJThirdManager::processInitSuccessCallback);
                                }

                                @Override
                                public void onCancelTap() {
                                    APJLocalUtil.saveGlobalString(
                                            "google_alert_showed",
                                            "true"
                                    );
                                    APJLocalUtil.saveGlobalString(
                                            "google_permission",
                                            "false"
                                    );
                                    APJConfirmDialog.dismissDialog();
                                    APJThirdManager.initAppsFlyer(APJDeviceUtil.getActivity());

                                    APJDeviceUtil.delay(500, APJThirdManager::processInitSuccessCallback);
                                }
                            }
                    ));
                } else {
                    // Consent was answered earlier, so AppsFlyer starts and success is reported at
                    // once, with no delays.
                    APJThirdManager.initAppsFlyer(APJDeviceUtil.getActivity());
                    APJThirdManager.processInitSuccessCallback();
                }
            } else {
                // Non-GDPR users skip both the dialog and the AppsFlyer start here.
                APJThirdManager.processInitSuccessCallback();
            }
        }
    }

    /**
     * Loads the config, sets the language, stores the agreement URLs and runs the protocol step
     * that leads to the success callback. A repeat call after a finished init skips straight to
     * performInitSuccess, so the game receives the success callback again.
     */
    public static void initSDK(APJLanguageType languageType) {

        // Returns without a callback while another call is inside the init body.
        if (isInitializing) return;

        // Reloads the config on every call and replaces any value cached earlier by getSdkParam.
        sdkParam = APJInitParam.getConfigParam();
        if (sdkParam == null) {

            // A config failure is reported with code -1, which needs the callback to be set
            // already.
            getSdkCallback()
                    .onApjSDKInitFail(
                            -1,
                            "apj_sdk_config.json init fail"
                    );
            APJDeviceUtil.print("please check apj_sdk_config.json and values!");
            return;
        }

        // DNS setup runs on every call that has a config, including repeat calls after success.
        APJHttpDns.init();

        if (initSuccess()) {
            performInitSuccess();
            return;
        }

        APJLanguageUtil.setLanguage(languageType);
        addCommonParam(new HashMap<>());
        // Set only after the early returns, so a config failure or a repeat call leaves initSDK
        // callable again.
        isInitializing = true;

        try {

            // The two URLs are stored under global keys and also put into obj, which
            // APJProtocolDialog uses to decide whether to show the agreement.
            APJLocalUtil.saveGlobalString("CR_Term_url_Key", sdkParam.getUserAgreementUrl());
            APJLocalUtil.saveGlobalString("CR_Privacy_url_Key", sdkParam.getPrivacyPolicyUrl());

            JSONObject obj = new JSONObject();
            obj.put("userAgreementUrl", sdkParam.getUserAgreementUrl());
            obj.put("privacyPolicyUrl", sdkParam.getPrivacyPolicyUrl());

            initRequestSuccess(obj);
            isInitializing = false;
            // Called for the side effect of obtaining the payment wrapper singleton; the returned
            // instance is not used here.
            APJPayWrapper.getInstance();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Marks init as done, starts the third-party modules with the current activity, then reports
     * success. When APJProtocolDialog.needShowProtocol asks for the agreement, all three steps
     * move into the dialog's completion action. Init then stays unfinished until the user accepts.
     */
    private static void initRequestSuccess(JSONObject obj) {

        if (APJProtocolDialog.needShowProtocol(obj)) {
            APJProtocolDialog.show(obj, () -> {
                initSuccess = true;

                APJThirdManager.init(APJDeviceUtil.getActivity());
                performInitSuccess();
            });
        } else {
            initSuccess = true;

            APJThirdManager.init(APJDeviceUtil.getActivity());
            performInitSuccess();
        }
    }

    /**
     * Tries a silent token login when APJSDK.isLogin() is true. It falls back to the login UI when
     * that request fails or when no session exists. refreshIPInfo is called without waiting for
     * the login callback.
     */
    public static void login() {

        // Refreshes the resolved server IP before any login request goes out.
        APJHttpDns.refreshIp();

        if (APJSDK.isLogin()) {

            tokenAutoLogin(new APJAccountListener() {
                @Override
                public void onSuccess(APJUserModel user) {

                    // Saves the returned user as an auto-login, closes every SDK screen and
                    // notifies the game, then sends the "login_auto" event.
                    user.saveToLocalAndCallback(APJSaveType.AutoLogin, APJCloseType.CloseAll, true);

                    APJThirdManager.sdkEvent("login_auto", false);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    APJLoginUtil.showLoginAlert();
                }
            });
        } else {
            APJLoginUtil.showLoginAlert();
        }

        refreshIPInfo();
    }

    /**
     * Requests an email verification code. TokenCode sends only the app language, to the token
     * endpoint. Every other type also sends the address and the numeric code type, to the passport
     * endpoint. No device fields from addCommonParam are added here.
     */
    public static void sendVerifyCode(APJSendCodeType codeType, String email, APJSendCodeListener listener) {

        Map<String, Object> params = new HashMap<>();
        params.put(
                "appLanguage",
                APJLanguageUtil.currentLanguageType().getValue()
        );

        String url;

        if (codeType == APJSendCodeType.TokenCode) {
            url = "/api/user/v3/get_verify_code_with_token";
        } else {

            params.put(
                    "email",
                    email
            );
            params.put(
                    "codeType",
                    String.valueOf(codeType.getCodeType())
            );

            url = "/api/user/v3/passport_verify_code";
        }

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                listener.onSuccess();
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(
                        errorModel.getErrorCode(),
                        errorModel.getErrorMsg()
                );
            }
        });
    }

    /**
     * Creates an email account. The password is sent only after APJStringUtil.encryptPassword. The
     * integrity token and root flag come from shared state, and a null token is sent as an empty
     * string. getGoogleSafeToken has to run first for a real token to be included.
     */
    public static void register(String email, String password, String verifyCode, APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        params.put(
                "email",
                email
        );
        params.put(
                "password",
                APJStringUtil.encryptPassword(password)
        );
        params.put(
                "verifyCode",
                verifyCode
        );
        params.put(
                "playIntegrityToken",
                googleSafeToken == null ? "" : googleSafeToken
        );
        params.put(
                "deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0"
        );

        APJRequest.post("/api/user/v3/security_passport_register", params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                // After success the stored token is emptied. Later requests therefore send an
                // empty value unless the field is assigned again.
                googleSafeToken = "";
                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends the code that confirms a login from a new device, together with the device fields. A
     * successful reply carries the user data for the listener.
     */
    public static void confirmNewDevice(String verifyCode, APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        params.put(
                "verifyCode",
                verifyCode
        );

        APJRequest.post("/api/user/v3/confirm_verify_code", params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));

            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }


    /**
     * Resets a forgotten password using email and code. It reports only true or false. On failure
     * it also shows the server message as a toast, so callers get the message shown without doing
     * it themselves.
     */
    public static void updatePassword(String email, String password, String verifyCode, Callback<Boolean> callback) {

        Map<String, Object> params = new HashMap<>();

        params.put(
                "email",
                email
        );
        params.put(
                "verifyCode",
                verifyCode
        );
        params.put(
                "password",
                APJStringUtil.encryptPassword(password)
        );

        APJRequest.post("/api/user/v3/passport_forget_password", params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                callback.callback(true);
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                callback.callback(false);

                APJToastDialog.showToast(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Email and password login that carries the same integrity and root fields as register. The
     * reply's data object becomes the APJUserModel passed to the listener.
     */
    public static void accountLogin(String email, String password, APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        params.put(
                "email",
                email
        );
        params.put(
                "password",
                APJStringUtil.encryptPassword(password)
        );
        params.put(
                "playIntegrityToken",
                googleSafeToken == null ? "" : googleSafeToken
        );
        params.put(
                "deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0"
        );

        APJRequest.post("/api/user/v3/security_passport_login", params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                googleSafeToken = "";
                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Posts only the device fields to the token auto-login endpoint, choosing the CR or default
     * URL. login() is its only caller.
     */
    private static void tokenAutoLogin(APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        String url = APJInitParam.isCR() ? APJUrls.APJTokenAutoLogin_CR : APJUrls.APJTokenAutoLogin;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sets a new password for the account the code belongs to. Unlike updatePassword it takes no
     * email, adds no toast, and returns the updated user to the listener.
     */
    public static void resetPassword(String verifyCode, String password, APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();

        params.put(
                "verifyCode",
                verifyCode
        );
        params.put(
                "password",
                APJStringUtil.encryptPassword(password)
        );

        APJRequest.post("/api/user/v3/passport_reset_password", params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });


    }

    /**
     * Sends the code for the current address under verifyCode, plus the new address with its own
     * code. The listener gets the user built from the reply.
     */
    public static void resetEmail(String oldVerifyCode, String newEmail, String newVerifyCode, APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();

        params.put(
                "verifyCode",
                oldVerifyCode
        );
        params.put(
                "newEmail",
                newEmail
        );
        params.put(
                "newVerifyCode",
                newVerifyCode
        );

        APJRequest.post("/api/user/v3/reset_email", params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }


    /**
     * Device-based login. In CR mode the integrity token and root flag are left out, and the token
     * field is not emptied afterwards.
     */
    public static void guestLogin(APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        if (!APJInitParam.isCR()) {

            params.put(
                    "playIntegrityToken",
                    googleSafeToken == null ? "" : googleSafeToken
            );
            params.put(
                    "deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0"
            );
        }

        String url = APJInitParam.isCR() ? APJUrls.APlusGuestLogin_CR : APJUrls.APlusGuestLogin;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                if (!APJInitParam.isCR()) {
                    googleSafeToken = "";
                }

                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Attaches an email and password to the current account. No device fields are sent, and the
     * reply's user goes to the listener.
     */
    public static void linkAPJAccount(String email, String password, String verifyCode, APJAccountListener listener) {

        Map<String, Object> params = new HashMap<>();

        params.put(
                "email",
                email
        );
        params.put(
                "verifyCode",
                verifyCode
        );
        params.put(
                "password",
                APJStringUtil.encryptPassword(password)
        );

        APJRequest.post(APJUrls.LinkAPJAccount, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Clears every sign-in trace: Google sign-in, local user data, open SDK fragments and the
     * AIHelp session. The logout event is sent while local user data still exists. The game's
     * logout callback fires 1000 ms later, and only if a callback is set when this method runs.
     */
    public static void sdkLogoutWithCallback() {

        APJLoginUtil.googleLogout();

        APJThirdManager.sdkEvent("account_logout", false);
        APJUserModel.clearAllLocalUserInfo();
        APJBaseFragment.closeAll();

        AIHelpSupport.logout();

        if (getSdkCallback() != null) {
            APJDeviceUtil.delay(1000, () -> getSdkCallback().onApjSDKLogoutSuccess());
        }
    }

    /**
     * Starts the two-step account deletion. Confirm on this dialog swaps in a second confirmation,
     * and only confirm on that second step posts the delete request. Cancel at either step just
     * closes the dialog.
     */
    public static void sdkDelete() {

        APJConfirmDialog.show(
                APJLanguageUtil.getString("delete_account"),
                APJLanguageUtil.getString("delete_account_content"),
                new APJConfirmAndCancelListener() {
                    @Override
                    public void onConfirmTap() {
                        showSecondConfirm();
                    }

                    @Override
                    public void onCancelTap() {
                        APJConfirmDialog.dismissDialog();
                    }
                }
        );
    }

    /**
     * Updates the dialog that is already open instead of showing a new one, so it relies on
     * sdkDelete's dialog still being up.
     */
    private static void showSecondConfirm() {

        APJConfirmDialog.update(
                APJLanguageUtil.getString("second_apply_content"),
                APJLanguageUtil.getString("delete_account"),
                new APJConfirmAndCancelListener() {
                    @Override
                    public void onConfirmTap() {
                        deleteRequest();
                    }

                    @Override
                    public void onCancelTap() {
                        APJConfirmDialog.dismissDialog();
                    }
                }
        );
    }

    /**
     * Posts the deletion with an empty cpExtInfo while the dialog shows a spinner. On success it
     * runs the full logout and then the delete callback. Both game callbacks are delayed 1000 ms,
     * and the logout one is scheduled first. On failure the dialog stays open and shows the error
     * message.
     */
    private static void deleteRequest() {

        Map<String, Object> params = new HashMap<>();

        params.put("cpExtInfo", "");

        APJConfirmDialog.showLoading();

        String url = APJInitParam.isCR() ? APJUrls.DeleteAccount_CR : APJUrls.DeleteAccount;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                APJThirdManager.sdkEvent("account_delete", false);

                APJConfirmDialog.dismissLoading();
                APJConfirmDialog.dismissDialog();

                APJHttp.sdkLogoutWithCallback();

                APJDeviceUtil.delay(1000, () ->
                        APJHttp.getSdkCallback().onApjSDKAccountDeleteSuccess());
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJConfirmDialog.dismissLoading();

                APJConfirmDialog.showToast(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Logs in with a third-party identity. It sends the login type's numeric value, the provider's
     * user id and a nickname, with null sent as empty. As in guestLogin, the integrity fields are
     * added only outside CR mode.
     */
    public static void thirdLogin(
            APJLoginType type,
            String openId,
            String name,
            APJAccountListener listener
    ) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        params.put(
                "thirdPartyType",
                String.valueOf(type.getValue())
        );
        params.put(
                "thirdPartyUserId",
                openId
        );
        params.put(
                "thirdPartyNickname",
                name == null ? "" : name
        );
        if (!APJInitParam.isCR()) {

            params.put(
                    "playIntegrityToken",
                    googleSafeToken == null ? "" : googleSafeToken
            );
            params.put(
                    "deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0"
            );
        }

        String url = APJInitParam.isCR() ? APJUrls.ThirdLogin_CR : APJUrls.ThirdLogin;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                if (!APJInitParam.isCR()) {
                    googleSafeToken = "";
                }

                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Binds a third-party identity to the current account. It sends the same three fields as
     * thirdLogin, but no integrity token or root flag.
     */
    public static void thirdBind(
            APJLoginType ThirdType,
            String openId,
            String nickName,
            APJAccountListener listener
    ) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        params.put(
                "thirdPartyType",
                String.valueOf(ThirdType.getValue())
        );
        params.put(
                "thirdPartyUserId",
                openId
        );
        params.put(
                "thirdPartyNickname",
                nickName == null ? "" : nickName
        );

        String url = APJInitParam.isCR() ? APJUrls.BindThird_CR : APJUrls.BindThird;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Same request shape as thirdBind, posted to the unbind endpoint; the listener receives the
     * user built from the reply.
     */
    public static void thirdUnBind(
            APJLoginType unBindThirdType,
            String openId,
            String nickName,
            APJAccountListener listener
    ) {

        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);

        params.put(
                "thirdPartyType",
                String.valueOf(unBindThirdType.getValue())
        );
        params.put(
                "thirdPartyUserId",
                openId
        );
        params.put(
                "thirdPartyNickname",
                nickName == null ? "" : nickName
        );

        String url = APJInitParam.isCR() ? APJUrls.UnBindThird_CR : APJUrls.UnBindThird;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                listener.onSuccess(new APJUserModel(responseModel.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Reports the game role to analytics and to the server. The level goes into the config before
     * any check, so later purchase uploads send it as gLevel even when this call is rejected.
     * ThinkingData, and AppsFlyer when it is configured, are updated whenever a role and the
     * ThinkingData app id exist. The server upload needs account, server and role, and it is
     * skipped when nothing has changed.
     */
    public static void syncRoleInfo(
            String account,
            String server,
            String serverName,
            String role,
            String roleName,
            String level
    ) {

        APJInitParam param = getSdkParam();

        param.setGLevel(level);

        if (!APJStringUtil.isEmpty(role) && !APJStringUtil.isEmpty(param.getThinkingDataAppId())) {

            try {

                // Sets the ThinkingData account id to the role id before the user properties below
                // are set.
                TDAnalytics.login(role);

                JSONObject attributes = new JSONObject();
                attributes.put("sdk_open_id", APJUserModel.userId());
                attributes.put("sdk_role_id", role);
                attributes.put("sdk_role_name", roleName);
                attributes.put("sdk_game_account_id", account);
                attributes.put("sdk_device_id", APJDeviceUtil.getDID());
                attributes.put("sdk_install_id", APJDeviceUtil.getPID());

                TDAnalytics.userSet(attributes);

                // AppsFlyer gets the role and device data only when an AppsFlyer key is
                // configured. ThinkingData third-party sharing is switched on first in that case.
                if (!APJStringUtil.isEmpty(param.getAppsflyerKey())) {

                    TDAnalytics.enableThirdPartySharing(1);

                    Map<String, Object> properties = new HashMap<>();
                    properties.put("ta_account_id", role);
                    properties.put("ta_distinct_id", APJDeviceUtil.getPID());
                    properties.put("sdk_device_id", APJDeviceUtil.getDID());
                    properties.put("is_rooted", APJDeviceUtil.isRooted() ? "1" : "0");
                    properties.put("is_emulator", APJDeviceUtil.isEmulator() ? "1" : "0");

                    AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
                    appsFlyerLib.setAdditionalData(properties);
                    appsFlyerLib.setCustomerUserId(APJUserModel.userId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This check runs after the analytics step, so analytics can still run when the account or
        // server is empty.
        if (APJStringUtil.isEmpty(account)
                || APJStringUtil.isEmpty(server)
                || APJStringUtil.isEmpty(role)) {

            APJDeviceUtil.print("syncRoleInfo() Error: param can't be empty!");
            return;
        }

        // Skip the upload when the same role data was already sent
        String fcmToken = APJLocalUtil.getGlobalString("FMC_Notify_Token_Key", "");
        // The hash covers every argument plus the stored push token, and it is saved with the role
        // id as the key. For example, the same account, server and role with the level going from
        // "10" to "11" gives a new hash, so the role is sent again; an identical repeat call is
        // dropped. A changed push token also forces a resend.
        String md5 = APJStringUtil.md5(account + server + role + fcmToken + serverName + roleName + level);
        String old = APJLocalUtil.getGlobalString(role, "");

        if (md5.equals(old)) {

            APJDeviceUtil.print("syncRoleInfo had uploaded!");
            return;
        }

        Map<String, Object> params = new HashMap<>();

        params.put("gAccountId", account);
        params.put("gServerId", server);
        params.put("gServerName", serverName);
        params.put("gRoleId", role);
        params.put("gRoleName", roleName);
        params.put("gRoleFcmToken", fcmToken);

        String url = APJInitParam.isCR() ? APJUrls.SyncRoleInfo_CR : APJUrls.SyncRoleInfo;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                // Stored only on success, so a failed upload is retried on the next call with the
                // same data.
                APJLocalUtil.saveGlobalString(role, md5);
                APJDeviceUtil.print("syncRoleInfo Success !");
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJDeviceUtil.print("syncRoleInfo Error: " + errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Creates a server order before a Play purchase. payPlatformId and tpptType are fixed at "2",
     * and null notify, refund and extra-info strings are sent as empty. The amount is the model's
     * price value multiplied by 100 and rounded. Success needs both apjOrderUUID and cpOrderId in
     * the reply. A reply missing either goes to onFail with the reply's own code and service
     * message.
     */
    public static void createOrder(
            String productId,
            String cpAccountId,
            String cpServerId,
            String cpRoleId,
            String unityOrderId,
            String cpNotifyUrl,
            String cpTempRefundUrl,
            String btnCode,
            APJProductModel model,
            APJOrderListener listener
    ) {

        Map<String, Object> params = new HashMap<>();

        params.put(
                "cpOrderId",
                unityOrderId
        );
        params.put(
                "cpPayTempNotifyUrl",
                cpNotifyUrl == null ? "" : cpNotifyUrl
        );
        params.put(
                "cpExtInfo",
                btnCode == null ? "" : btnCode
        );
        params.put(
                "cpAccountId",
                cpAccountId
        );
        params.put(
                "cpServerId",
                cpServerId
        );
        params.put(
                "cpRoleId",
                cpRoleId
        );
        params.put(
                "productId",
                productId
        );
        params.put(
                "payPlatformId",
                "2"
        );
        params.put(
                "tpptType",
                "2"
        );
        params.put(
                "sdkUdid",
                APJDeviceUtil.getDID()
        );
        params.put(
                "cpTempRefundUrl",
                cpTempRefundUrl == null ? "" : cpTempRefundUrl
        );
        params.put(
                "playerOrderCurrency",
                model.getPriceCurrencyCode()
        );
        params.put(
                "playerOrderAmount",
                Math.round(model.getPriceAmountMicros() * 100)
        );


        String url = APJInitParam.isCR() ? APJUrls.CreateOrder_CR : APJUrls.CreateOrder;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                String apjOrderId = responseModel.getValue("apjOrderUUID");
                // Shadows the parameter, so the listener gets the order id echoed by the server
                // rather than the one that was sent.
                String unityOrderId = responseModel.getValue("cpOrderId");

                if (APJStringUtil.isEmpty(apjOrderId) || APJStringUtil.isEmpty(unityOrderId)) {

                    listener.onFail(
                            responseModel.getCode(),
                            responseModel.getServiceMsg()
                    );
                } else {

                    listener.onSuccess(apjOrderId, unityOrderId);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(
                        errorModel.getErrorCode(),
                        errorModel.getErrorMsg()
                );
            }
        });
    }

    /**
     * Builds a PayPal order with payMethod "11" and quantity 1, and hands the reply to the
     * caller's callback unparsed. It posts to the CR PayPal endpoint in every mode.
     */
    public static void createOrder_Paypal(
            String productId,
            String cpAccountId,
            String cpServerId,
            String cpRoleId,
            String unityOrderId,
            String cpNotifyUrl,
            String cpTempRefundUrl,
            String btnCode,
            APJRequestCallback callback
    ) {

        APJInitParam param = getSdkParam();
        Map<String, Object> params = new HashMap<>();

        params.put(
                "cpOrderId",
                unityOrderId
        );
        params.put(
                "cpPayTempNotifyUrl",
                cpNotifyUrl == null ? "" : cpNotifyUrl
        );
        params.put(
                "cpTempRefundUrl",
                cpTempRefundUrl == null ? "" : cpTempRefundUrl
        );
        params.put(
                "cpExtInfo",
                btnCode == null ? "" : btnCode
        );
        params.put(
                "cpAccountId",
                cpAccountId
        );
        params.put(
                "cpServerId",
                cpServerId
        );
        params.put(
                "cpRoleId",
                cpRoleId
        );
        params.put(
                "productId",
                productId
        );
        params.put(
                "payPlatformId",
                "2"
        );
        params.put(
                "sdkUdid",
                APJDeviceUtil.getDID()
        );
        params.put(
                "quantity",
                1
        );
        params.put(
                "payMethod",
                "11"
        );

        // Sent as language-country. For example, language "en" with country "US" gives "en-US",
        // and a locale with no country gives "en-".
        Locale locale = Locale.getDefault();

        params.put(
                "locale",
                locale.getLanguage() + "-" + locale.getCountry()
        );
        // Both return URLs come from the config; a missing value is sent as an empty string.
        params.put(
                "paymentSuccessReturnUrl",
                !APJStringUtil.isEmpty(param.getPaypalSuccessUrl()) ? param.getPaypalSuccessUrl() : ""
        );
        params.put(
                "paymentFailReturnUrl",
                !APJStringUtil.isEmpty(param.getPaypalFailUrl()) ? param.getPaypalFailUrl() : ""
        );

        APJRequest.post(APJUrls.CreatePaypalOrder_CR, params, callback);
    }

    /**
     * Polls the order's PayPal status, starting 30 s after the call. On a paid result it tells the
     * game and then the caller, passing the product id. A false result from hitting the poll limit
     * calls neither. Resetting the shared counter here also restarts the count for any check that
     * is already running.
     */
    public static void startCheckPaypalResult(
            String productId,
            String apjOrderId,
            String cpOrderId,
            Callback<String> callback
    ) {

        WebPayCheckCount = 0;

        APJDeviceUtil.delay(30000, () -> checkPaypalOrderResult(
                productId,
                apjOrderId,
                cpOrderId,
                result -> {
                    if (result) {
                        getSdkCallback().onApjSDKPaymentSuccess(productId, apjOrderId, cpOrderId);
                        callback.callback(productId);
                    }
                }
        ));
    }

    /**
     * Runs one poll of the order status, keyed by cpOrderId; productId and apjOrderId are only
     * logged and passed along. Status 1 reports success and resets the counter. Status 0 polls
     * again after 8 s, and a request failure polls again after 5 s. Any other status ends polling
     * with no callback.
     */
    private static void checkPaypalOrderResult(
            String productId,
            String apjOrderId,
            String cpOrderId,
            Callback<Boolean> callback
    ) {

        APJDeviceUtil.print(String.format(
                Locale.CHINA,
                "checkPaypalOrderResult: count=%d, productId=%s, apjOrderId=%s, cpOrderId=%s",
                WebPayCheckCount,
                productId,
                apjOrderId,
                cpOrderId
        ));

        // Give up after 15 polls
        if ((++WebPayCheckCount) > 15) {
            // The pre-increment means calls 1 to 15 send a request and the 16th stops. Ignoring
            // request time, with status 0 every time the polls run at 30 s, 38 s and on up to 142
            // s after the start. The 16th call, at 150 s, reports false without a request.
            WebPayCheckCount = 0;
            callback.callback(false);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put(
                "cpOrderId",
                cpOrderId
        );

        APJRequest.post(APJUrls.CheckPaypalResult_CR, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                int result = responseModel.getInt("orderStatus");
                if (result == 1) {
                    WebPayCheckCount = 0;
                    callback.callback(true);
                } else if (result == 0) {
                    APJDeviceUtil.delay(8000, () -> checkPaypalOrderResult(
                            productId,
                            apjOrderId,
                            cpOrderId,
                            callback
                    ));
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJDeviceUtil.delay(5000, () -> checkPaypalOrderResult(
                        productId,
                        apjOrderId,
                        cpOrderId,
                        callback
                ));
            }
        });
    }

    /**
     * Creates a server order from a purchase that already exists. It reads the package name, order
     * id, token and product id from the purchase's original JSON. No cpOrderId is sent, so the
     * reply must supply both ids. Missing ids or a JSON error report -1000 with its localized
     * text. The listener's first argument is empty on every failure path here.
     */
    public static void createOrder_TuiJian(
            Purchase purchase,
            String cpAccountId,
            String cpServerId,
            String cpRoleId,
            String cpNotifyUrl,
            String cpTempRefundUrl,
            APJProductModel model,
            APJUploadPurchaseListener listener) {

        try {

            JSONObject obj = new JSONObject(purchase.getOriginalJson());
            String bundleId = obj.optString("packageName");
            String receiptId = obj.optString("orderId");
            String token = obj.optString("purchaseToken");
            String productId = obj.optString("productId");

            Map<String, Object> params = new HashMap<>();

            params.put(
                    "tpptReceiptId",
                    receiptId
            );
            params.put(
                    "iabPurchaseToken",
                    token
            );
            params.put(
                    "appBundleId",
                    bundleId
            );
            params.put(
                    "cpPayTempNotifyUrl",
                    cpNotifyUrl == null ? "" : cpNotifyUrl
            );
            params.put(
                    "cpTempRefundUrl",
                    cpTempRefundUrl == null ? "" : cpTempRefundUrl
            );
            params.put(
                    "cpAccountId",
                    cpAccountId
            );
            params.put(
                    "cpServerId",
                    cpServerId
            );
            params.put(
                    "cpRoleId",
                    cpRoleId
            );
            params.put(
                    "productId",
                    productId
            );
            params.put(
                    "sdkUdid",
                    APJDeviceUtil.getDID()
            );
            params.put(
                    "playerOrderCurrency",
                    model.getPriceCurrencyCode()
            );
            params.put(
                    "playerOrderAmount",
                    Math.round(model.getPriceAmountMicros() * 100)
            );

            String url = APJInitParam.isCR() ? APJUrls.CreateOrder_TuiJian_CR : APJUrls.CreateOrder_TuiJian;

            APJRequest.post(url, params, new APJRequestCallback() {

                @Override
                public void onSuccess(APJResponseModel responseModel) {

                    String apjOrderId = responseModel.getValue("apjOrderUUID");
                    String cpOrderId = responseModel.getValue("cpOrderId");

                    if (APJStringUtil.isEmpty(apjOrderId)
                            || APJStringUtil.isEmpty(cpOrderId)) {

                        listener.onFail(
                                "",
                                -1000,
                                APJLanguageUtil.getCodeString(-1000)
                        );
                    } else {
                        listener.onSuccess(
                                productId,
                                apjOrderId,
                                cpOrderId
                        );
                    }
                }

                @Override
                public void onFail(APJErrorModel errorModel) {

                    listener.onFail(
                            "",
                            errorModel.getErrorCode(),
                            errorModel.getErrorMsg()
                    );
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(
                    "",
                    -1000,
                    APJLanguageUtil.getCodeString(-1000)
            );
        }
    }

    public static void uploadPurchase(Purchase purchase, APJUploadPurchaseListener listener, VCallback orderCallback) {

        try {

            String original = purchase.getOriginalJson();
            JSONObject obj = new JSONObject(original);

            String bundle = obj.optString("packageName");
            String receipt = obj.optString("orderId");
            String token = obj.optString("purchaseToken");
            String productId = obj.optString("productId");
            String apjOrderId = obj.optString("obfuscatedProfileId");
            String unityOrderId = obj.optString("obfuscatedAccountId");

            boolean pass = APJBillingSecurity.verifyPurchase(
                    productId,
                    getSdkParam().getGoogleBase64Key(),
                    purchase.getOriginalJson(),
                    purchase.getSignature()
            );
            if (pass) {

                // Purchases without order ids are not uploaded
                if (APJStringUtil.isEmpty(apjOrderId) && APJStringUtil.isEmpty(unityOrderId)) {
                    // Only orderCallback runs in that case and the listener gets no call. A
                    // purchase carrying just one of the two ids is still uploaded.
                    orderCallback.callback();
                    return;
                }

                Map<String, Object> params = new HashMap<>();

                params.put(
                        "apjOrderUUID",
                        apjOrderId
                );
                params.put(
                        "tpptReceiptId",
                        receipt
                );
                params.put(
                        "iabPurchaseToken",
                        token
                );
                params.put(
                        "appBundleId",
                        bundle
                );
                params.put(
                        "productId",
                        productId
                );
                params.put(
                        "tpptType",
                        "2"
                );
                params.put(
                        "sdkUdid",
                        APJDeviceUtil.getDID()
                );
                params.put(
                        "appPlatform",
                        "2"
                );
                params.put(
                        "appChannelId",
                        getSdkParam().getAppChannelId()
                );
                params.put(
                        "deviceBrand",
                        APJDeviceUtil.getDeviceBrand()
                );
                params.put(
                        "deviceModel",
                        APJDeviceUtil.getDeviceModel()
                );
                params.put(
                        "deviceOsVersion",
                        APJDeviceUtil.getDeviceOsVersion()
                );
                // gLevel is the value last stored by syncRoleInfo.
                params.put(
                        "gLevel",
                        getSdkParam().getGLevel()
                );
                params.put(
                        "gReferrerMedia",
                        APJDeviceUtil.getReferrerMedia()
                );

                String url = APJInitParam.isCR() ? APJUrls.PaySuccess_CR : APJUrls.PaySuccess;

                APJRequest.post(url, params, new APJRequestCallback() {

                    @Override
                    public void onSuccess(APJResponseModel responseModel) {

                        listener.onSuccess(
                                productId,
                                apjOrderId,
                                unityOrderId
                        );
                    }

                    @Override
                    public void onFail(APJErrorModel errorModel) {

                        listener.onFail(
                                apjOrderId,
                                errorModel.getErrorCode(),
                                errorModel.getErrorMsg()
                        );
                    }
                });
            } else {

                // 13026 is both the listener's code and the code reported to the server below.
                APJDeviceUtil.print("Local purchase verify error, apjOrderId = " + apjOrderId);

                listener.onFail(
                        apjOrderId,
                        13026,
                        "Local purchase verify error"
                );
                uploadError(
                        apjOrderId,
                        13026
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(
                    "",
                    -1000,
                    APJLanguageUtil.getCodeString(-1000)
            );
        }
    }

    /**
     * Subscription version of uploadPurchase, with the same local check and error codes. It has no
     * shortcut for empty ids. It adds cpAccountId, cpServerId and cpRoleId from the role info held
     * by APJThirdManager.
     */
    public static void uploadSubscriptionOrder(Purchase purchase, APJUploadPurchaseListener listener) {

        try {

            String original = purchase.getOriginalJson();
            JSONObject obj = new JSONObject(original);

            String bundle = obj.optString("packageName");
            String receipt = obj.optString("orderId");
            String token = obj.optString("purchaseToken");
            String productId = obj.optString("productId");
            String apjOrderId = obj.optString("obfuscatedProfileId");
            String unityOrderId = obj.optString("obfuscatedAccountId");

            boolean pass = APJBillingSecurity.verifyPurchase(
                    productId,
                    getSdkParam().getGoogleBase64Key(),
                    purchase.getOriginalJson(),
                    purchase.getSignature()
            );
            if (pass) {

                Map<String, Object> params = new HashMap<>();

                params.put("apjOrderUUID", apjOrderId);
                params.put("tpptReceiptId", receipt);
                params.put("iabPurchaseToken", token);
                params.put("appBundleId", bundle);
                params.put("productId", productId);
                params.put("tpptType", "2");
                params.put("sdkUdid", APJDeviceUtil.getDID());
                params.put("appPlatform", "2");
                params.put("appChannelId", getSdkParam().getAppChannelId());
                params.put("deviceBrand", APJDeviceUtil.getDeviceBrand());
                params.put("deviceModel", APJDeviceUtil.getDeviceModel());
                params.put("deviceOsVersion", APJDeviceUtil.getDeviceOsVersion());
                params.put("gLevel", getSdkParam().getGLevel());
                params.put("gReferrerMedia", APJDeviceUtil.getReferrerMedia());

                // Role info is read when the map is built, before the delay, so a role change
                // during the 3000 ms wait does not reach this request.
                params.put("cpAccountId", APJThirdManager.getRoleInfo("gAccountId"));
                params.put("cpServerId", APJThirdManager.getRoleInfo("gServerId"));
                params.put("cpRoleId", APJThirdManager.getRoleInfo("gRoleId"));

                APJDeviceUtil.delay(3000, () -> {

                    String url = APJInitParam.isCR() ? APJUrls.SubsPaySuccess_CR : APJUrls.SubsPaySuccess;

                    APJRequest.post(url, params, new APJRequestCallback() {

                        @Override
                        public void onSuccess(APJResponseModel responseModel) {

                            listener.onSuccess(
                                    productId,
                                    apjOrderId,
                                    unityOrderId
                            );
                        }

                        @Override
                        public void onFail(APJErrorModel errorModel) {

                            listener.onFail(
                                    apjOrderId,
                                    errorModel.getErrorCode(),
                                    errorModel.getErrorMsg()
                            );
                        }
                    });
                });
            } else {

                APJDeviceUtil.print("Local purchase verify error, apjOrderId = " + apjOrderId);

                listener.onFail(
                        apjOrderId,
                        13026,
                        "Local purchase verify error"
                );
                uploadError(apjOrderId, 13026);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(
                    "",
                    -1000,
                    APJLanguageUtil.getCodeString(-1000)
            );
        }
    }

    /**
     * Posts a payment failure note with orderMemo "Android_eCode_<code>"; for example, 13026 gives
     * "Android_eCode_13026". Code 4001 is never reported, and a null order id is sent as empty.
     * Results are only logged.
     */
    public static void uploadError(String apjOrderId, int eCode) {

        if (eCode == 4001) {
            return;
        }

        Map<String, Object> params = new HashMap<>();

        params.put("apjOrderUUID", apjOrderId == null ? "" : apjOrderId);
        params.put("orderMemo", String.format(Locale.CHINA, "Android_eCode_%d", eCode));
        params.put("sdkUdid", APJDeviceUtil.getDID());

        String url = APJInitParam.isCR() ? APJUrls.PayFail_CR : APJUrls.PayFail;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                APJDeviceUtil.print("uploadError() 提交成功！" + apjOrderId);
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJDeviceUtil.print("uploadError() 提交失败！");
            }
        });
    }

    /**
     * Decides whether a JP user may pay. The answer is true at once when the user is stored as
     * adult; otherwise the server is asked. An adult reply is cached under Is_Adult_Key,
     * isOverLimit 0 gives true, and any other value gives false. A request failure goes to the
     * game's payment-fail callback with -1000, and callback is not called.
     */
    public static void checkPayment_JP(Callback<Boolean> callback) {

        if (APJUserModel.isAdult()) {
            callback.callback(true);
            return;
        }

        APJRequest.post(APJUrls.CheckPayLimit_JP, null, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                int isOverLimit = Integer.parseInt(responseModel.getValue("isOverLimit"));
                int isAdult = Integer.parseInt(responseModel.getValue("isAdult"));

                if (isAdult == 1) {
                    APJLocalUtil.saveGlobalString("Is_Adult_Key", "isAdult");
                }

                if (isOverLimit == 0) {
                    callback.callback(true);
                } else {
                    callback.callback(false);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                getSdkCallback().onApjSDKPaymentFail(
                        -1000,
                        APJLanguageUtil.getCodeString(-1000)
                );
            }
        });
    }

    /**
     * Answers true at once for a stored adult or an already-set birthday. Otherwise it asks the
     * server behind a spinner that is dismissed on both outcomes. Only a set birthday is cached,
     * so an unset reply leads to a new request next time.
     */
    public static void checkBirthdaySetOrNot_JP(Callback<Boolean> callback) {

        if (APJUserModel.isAdult() || APJUserModel.isBirthdaySet()) {
            callback.callback(true);
            return;
        }

        APJLoading.showLoading();

        APJRequest.post(APJUrls.CheckBirthdaySet_JP, null, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                APJLoading.dismissLoading();

                int isSet = Integer.parseInt(responseModel.getValue("isSetBirthday"));

                if (isSet == 1) {
                    APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key", "birthdaySet");
                    callback.callback(true);
                } else {
                    callback.callback(false);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJLoading.dismissLoading();

                getSdkCallback().onApjSDKPaymentFail(
                        -1000,
                        APJLanguageUtil.getCodeString(-1000)
                );
            }
        });
    }

    /**
     * Sends the birthday with no local format check, unlike setBirthday. On success it marks the
     * birthday as set locally, which lets checkBirthdaySetOrNot_JP skip its request from then on.
     */
    public static void setBirthday_JP(String birthday, Callback<Boolean> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put(
                "birthday",
                birthday
        );

        APJRequest.post(APJUrls.SetBirthday_JP, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key", "birthdaySet");
                callback.callback(true);
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                callback.callback(false);
            }
        });
    }

    /**
     * Asks the server for a CR login page URL, using the configured channel key and the
     * login-or-bind type as state. It opens the page in APJWebActivity. An empty URL or a failed
     * request shows a toast instead. The spinner is dismissed in both cases.
     */
    public static void OpenCrUrl(LoginOrBindType type) {

        APJLoading.showLoading();

        Map<String, Object> params = new HashMap<>();

        params.put("appChannelKey", getSdkParam().getCrLoginAppChannelKey());
        params.put("state", type.getValue());

        String url = APJInitParam.isCR() ? APJUrls.GetCRLoginUrl_CR : APJUrls.GetCRLoginUrl;

        APJRequest.post(url, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                APJLoading.dismissLoading();

                String url = responseModel.getValue("loginUrl");

                if (APJStringUtil.isEmpty(url)) {
                    APJToastDialog.showToast("CR login url request fail");
                } else {
                    APJWebActivity.startWithUrl(url);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJLoading.dismissLoading();

                APJToastDialog.showToast("CR login url request fail");
            }
        });
    }

    /**
     * Gets a fresh CR access token and reports the user's VIP tier through onApjSDKUserVipType. A
     * missing token or a failed refresh reports -1.
     */
    public static void refreshCrToken() {

        if (isCrLoading) return;

        isCrLoading = true;

        APJHttp.getCrAccessToken(
                token -> {
                    // Cleared before the token is parsed, so an exception from JWT parsing leaves
                    // the guard clear.
                    isCrLoading = false;

                    if (APJStringUtil.isEmpty(token)) {
                        getSdkCallback().onApjSDKUserVipType(-1, " Access token is empty");

                    } else {

                        // Map the token's benefits claim to a VIP level
                        JWT jwt = new JWT(token);
                        // The checks run from the highest tier down and the first match wins.
                        // Benefits containing both "cr_premium" and "cr_fan_pack" give 4. A null
                        // list, or one with none of these names, gives 2.
                        List<String> benefits = jwt.getClaim("benefits").asList(String.class);
                        APJDeviceUtil.print("cr_benefits = " + benefits);
                        if (benefits != null && (benefits.contains("cr_premium_plus") || benefits.contains("PremiumPlus"))) {
                            getSdkCallback().onApjSDKUserVipType(5, "cr_ultimate_fan");

                        } else if (benefits != null && (benefits.contains("cr_fan_pack") || benefits.contains("FanPack"))) {
                            getSdkCallback().onApjSDKUserVipType(4, "cr_mega_fan");

                        } else if (benefits != null && (benefits.contains("cr_premium") || benefits.contains("Premium"))) {
                            getSdkCallback().onApjSDKUserVipType(3, "cr_fan");

                        } else {
                            getSdkCallback().onApjSDKUserVipType(2, "cr_account");

                        }
                    }
                },
                error -> {
                    isCrLoading = false;
                    getSdkCallback().onApjSDKUserVipType(-1, " Refresh token fail.");
                }
        );
    }

    /**
     * Tells the CR VIP endpoint about a purchase. It takes the package name, token and product id
     * from the purchase JSON, gets an access token, then posts them with a Bearer header. success
     * runs only if that post succeeds; every failure is only logged.
     */
    public static void sendCrVipRequest(Purchase purchase, Callback<Void> success) {

        try {
            JSONObject obj = new JSONObject(purchase.getOriginalJson());
            String bundleId = obj.optString("packageName");
            String token = obj.optString("purchaseToken");
            String productId = obj.optString("productId");

            APJHttp.getCrAccessToken(
                    accessToken -> {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", "Bearer " + accessToken);

                        Map<String, Object> params = new HashMap<>();
                        params.put("package_name", bundleId);
                        params.put("sku", productId);
                        params.put("purchase_token", token);

                        APJRequest.post(APJUrls.CrVipNotifyUrl_CR, headers, params, new APJRequestCallback() {

                            @Override
                            public void onSuccess(APJResponseModel responseModel) {
                                success.callback(null);
                            }

                            @Override
                            public void onFail(APJErrorModel errorModel) {
                                APJDeviceUtil.print("sendCrVipRequest 请求失败");
                            }
                        });
                    },
                    error -> APJDeviceUtil.print("sendCrVipRequest accessToken请求失败")
            );
        } catch (Exception e) {
            APJDeviceUtil.print("sendCrVipRequest 提交失败.");
            e.printStackTrace();
        }
    }

    /**
     * Exchanges the stored CR refresh token for an access token. Both the refresh token and the
     * client id must be stored, or fail runs before any request. A reply without access_token also
     * counts as failure.
     */
    private static void getCrAccessToken(Callback<String> success, Callback<Void> fail) {

        String rToken = APJLocalUtil.getGlobalString("cr_refresh_token_key", "");
        String client = APJLocalUtil.getGlobalString("cr_client_id_key", "");

        if (APJStringUtil.isEmpty(rToken)) {
            APJDeviceUtil.print("getCrAccessToken失败：refreshToken是空");
            fail.callback(null);
            return;
        }

        if (APJStringUtil.isEmpty(client)) {
            APJDeviceUtil.print("getCrAccessToken失败：clientId是空");
            fail.callback(null);
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Basic auth built from the client id followed by a colon, which means an empty secret.
        // NO_WRAP keeps the encoded value on one line inside the header.
        headers.put("Authorization", "Basic " + Base64.encodeToString((client + ":").getBytes(), Base64.NO_WRAP));

        Map<String, Object> params = new HashMap<>();
        params.put("refresh_token", rToken);
        params.put("grant_type", "refresh_token");

        APJRequest.post(APJUrls.CRRefreshTokenUrl_CR, headers, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                String token = responseModel.getValue("access_token");

                if (!APJStringUtil.isEmpty(token)) {
                    APJDeviceUtil.print("getCrAccessToken成功");
                    success.callback(token);
                } else {
                    APJDeviceUtil.print("getCrAccessToken失败：access_token是空");
                    fail.callback(null);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJDeviceUtil.print("getCrAccessToken失败：请求失败");
                fail.callback(null);
            }
        });
    }

    /**
     * Reports CR birthday and adult status through onApjCheckBirthdayResult. When the stored
     * birthday flag is "1", it answers from storage with the stored adult value. Otherwise it asks
     * the server and caches both numbers as strings. A "0" is cached as well, so an unset birthday
     * still leads to a new request each time. A request failure reports false with
     * APJAdultEnum.NotSet.
     */
    public static void checkBirthdaySet() {

        String isAdult = APJLocalUtil.getGlobalString("Is_Adult_Key_CR", "");
        String isSet = APJLocalUtil.getGlobalString("Is_Birthday_Set_Key_CR", "");

        if ("1".equals(isSet)) {
            getSdkCallback().onApjCheckBirthdayResult(true, "success", true, APJAdultEnum.fromString(isAdult));
            return;
        }

        APJRequest.post(APJUrls.CheckBirthdaySet_CR, null, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                int isAdult = Integer.parseInt(responseModel.getValue("isAdult"));
                int isBirthSet = Integer.parseInt(responseModel.getValue("isSetBirthday"));

                APJLocalUtil.saveGlobalString("Is_Adult_Key_CR", String.valueOf(isAdult));
                APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key_CR", String.valueOf(isBirthSet));

                getSdkCallback().onApjCheckBirthdayResult(true, "success", isBirthSet == 1,
                        APJAdultEnum.fromString(String.valueOf(isAdult)));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                getSdkCallback().onApjCheckBirthdayResult(false, "request fail", false, APJAdultEnum.NotSet);
            }
        });
    }

    /**
     * Checks the date locally with APJStringUtil.isBirthDate before posting.
     */
    public static void setBirthday(String birthday) {

        if (!APJStringUtil.isBirthDate(birthday)) {
            getSdkCallback().onApjSetBirthdayResult(false, "error birthday date");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("birthday", birthday);

        APJRequest.post(APJUrls.SetBirthday_CR, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {
                getSdkCallback().onApjSetBirthdayResult(true, "success");

                // Clearing both caches makes the following checkBirthdaySet ask the server. The
                // game therefore receives a check result built from the new server answer right
                // after the set result.
                APJLocalUtil.saveGlobalString("Is_Adult_Key_CR", "");
                APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key_CR", "");
                APJHttp.checkBirthdaySet();
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                getSdkCallback().onApjSetBirthdayResult(false, "request fail");
            }
        });
    }

    /**
     * Adds the seven device fields sent with account requests; deviceType and deviceOs are fixed
     * at "1" and "2". A null map is ignored.
     */
    private static void addCommonParam(Map<String, Object> params) {
        if (params != null) {
            params.put("deviceUdid", APJDeviceUtil.getDID());
            params.put("deviceUpid", APJDeviceUtil.getPID());
            params.put("deviceBrand", APJDeviceUtil.getDeviceBrand());
            params.put("deviceModel", APJDeviceUtil.getDeviceModel());
            params.put("deviceType", "1");
            params.put("deviceOs", "2");
            params.put("deviceOsVersion", APJDeviceUtil.getDeviceOsVersion());
        }
    }

    /**
     * Puts the reward image into the given view, reusing the cached bitmap when one exists. A
     * failed download leaves the cache empty and the view unchanged, so the next call tries again.
     * Calls made before the first download finishes each start their own download.
     */
    public static void setRewordImage(String url, ImageView image) {

        if (rewardBitmap != null) {

            image.setImageBitmap(rewardBitmap);
        } else {

            // Download once on a worker thread and cache the bitmap
            APJDeviceUtil.subThread(() -> {

                try {

                    URL imgUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    rewardBitmap = BitmapFactory.decodeStream(input);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ImageView must be touched on the main thread, so the result is handed back
                // there.
                APJDeviceUtil.mainThread(() -> {

                    if (rewardBitmap != null) {
                        image.setImageBitmap(rewardBitmap);
                    }
                });
            });
        }
    }


    /**
     * Provides the Play Integrity token through callback. A cached non-null value comes back at
     * once. CR mode or a null activity stores and returns an empty string without a request.
     * Otherwise it requests a token with a random UUID nonce and calls back on the main thread
     * with the token, or with empty on failure. The two loading flags act independently, so a
     * spinner shown here can be left up for the caller to dismiss.
     */
    public static void getGoogleSafeToken(Activity activity, boolean isShowLoading, boolean isDismissLoading, Callback<String> callback) {
        try {
            // This null check only logs; the null case is handled further down, after the cache
            // and CR checks.
            if (activity == null) {
                APJDeviceUtil.print("getGoogleSafeToken activity null");
            } else {
                APJDeviceUtil.print("getGoogleSafeToken activity not null");
            }

            if (googleSafeToken != null) {
                callback.callback(googleSafeToken);
                return;
            }

            if (APJInitParam.isCR()) {
                googleSafeToken = "";
                callback.callback(googleSafeToken);
                return;
            }

            if (activity == null) {
                googleSafeToken = "";
                callback.callback(googleSafeToken);
                return;
            }

            if (isShowLoading) {
                APJLoading.showLoading(activity);
            }

            IntegrityManager integrityManager = IntegrityManagerFactory.create(activity);
            Task<IntegrityTokenResponse> integrityTokenResponse =
                    integrityManager.requestIntegrityToken(
                            IntegrityTokenRequest.builder().setNonce(APJStringUtil.getUUID()).build());


            integrityTokenResponse.addOnSuccessListener(response -> {
                // The field is written before the main-thread hop, so code reading it sees the
                // token before callback runs.
                googleSafeToken = response.token();
                APJDeviceUtil.mainThread(() -> {
                    if (isDismissLoading) {
                        APJLoading.dismissLoading();
                    }

                    callback.callback(googleSafeToken);
                });

                APJDeviceUtil.print("google token success.");
            }).addOnFailureListener(error -> {
                googleSafeToken = "";
                APJDeviceUtil.mainThread(() -> {
                    if (isDismissLoading) {
                        APJLoading.dismissLoading();
                    }

                    callback.callback(googleSafeToken);
                });

                APJDeviceUtil.print("google token fail:" + error.getLocalizedMessage());
            });

        } catch (Exception e) {
            // Any exception while building the request ends the same way as a failed request:
            // empty token, optional spinner dismissal, and the callback on the main thread.
            APJDeviceUtil.print("getGoogleSafeToken error:" + e.getMessage());
            googleSafeToken = "";
            APJDeviceUtil.mainThread(() -> {
                if (isDismissLoading) {
                    APJLoading.dismissLoading();
                }

                callback.callback(googleSafeToken);
            });
        }
    }

    /**
     * Starts CR sign-in in a Custom Tab rather than the in-app web view. It needs crClientId in
     * the config and only logs when that is missing. The chosen login-or-bind type is stored under
     * cr_login_type_Key before the browser opens.
     */
    public static void OpenCrUrl_SYSWeb(LoginOrBindType type) {

        APJInitParam param = getSdkParam();
        if (param == null || APJStringUtil.isEmpty(param.getCrClientId())) {

            APJDeviceUtil.print("请在 json 配置文件里配置 crClientId。");
            return;
        }

        APJLocalUtil.saveGlobalString("cr_login_type_Key", type.getValue());

        String did = APJDeviceUtil.getDID();
        // state joins the numeric value of the login type constant, the device id and a fresh
        // UUID, separated by underscores.
        String state = String.format(Locale.US,
                "%d_%s_%s",
                APJLoginType.Crunchyroll.getValue(),
                did,
                APJStringUtil.getUUID()
        );

        // The redirect URI uses the scheme crcr followed by the client id. getCrAccessTokenByCode
        // builds the same value for the code exchange.
        String url = String.format(Locale.US,
                "https://sso.elbenia.com/authorize?client_id=%s&redirect_uri=crcr%s://auth&response_type=code&scope=offline_access&state=%s",
                param.getCrClientId(),
                param.getCrClientId(),
                state
        );

        try {

            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(APJDeviceUtil.getActivity(), Uri.parse(url));

        } catch (Exception e) {

            APJDeviceUtil.print("打开系统浏览器报错");
            e.printStackTrace();
        }
    }

    /**
     * Exchanges an authorization code from the redirect for tokens. It uses the same token
     * endpoint as getCrAccessToken, but puts the client id in the form instead of a Basic header.
     * A missing config or client id calls fail with no request.
     */
    public static void getCrAccessTokenByCode(
            String code,
            Callback<Map<String, String>> success,
            Callback<Void> fail
    ) {

        APJInitParam sdkParam = getSdkParam();
        if (sdkParam == null || APJStringUtil.isEmpty(sdkParam.getCrClientId())) {

            fail.callback(null);
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        Map<String, Object> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("client_id", sdkParam.getCrClientId());
        params.put("redirect_uri", String.format("crcr%s://auth", sdkParam.getCrClientId()));
        params.put("code", code);

        APJRequest.post(APJUrls.CRRefreshTokenUrl_CR, headers, params, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                String accountId = responseModel.getValue("account_id");
                String rToken = responseModel.getValue("refresh_token");
                String accessToken = responseModel.getValue("access_token");

                if (!APJStringUtil.isEmpty(accessToken)) {
                    APJDeviceUtil.print("getCrAccessTokenByCode 成功");

                    // On success the code is stored under Pre_Use_Cr_Code_Key. success then gets
                    // four entries, and account_id and refresh_token are null if the reply lacks
                    // them.
                    APJLocalUtil.saveGlobalString("Pre_Use_Cr_Code_Key", code);

                    Map<String, String> data = new HashMap<>();
                    data.put("account_id", accountId);
                    data.put("refresh_token", rToken);
                    data.put("access_token", accessToken);
                    data.put("cr_client_id", sdkParam.getCrClientId());

                    success.callback(data);
                } else {
                    APJDeviceUtil.print("getCrAccessTokenByCode 失败：access_token是空");
                    fail.callback(null);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJDeviceUtil.print("getCrAccessToken失败：请求失败");
                fail.callback(null);
            }
        });
    }

    /**
     * Looks up the country code from the IP endpoint and stores it under Country_Code_Key. Once
     * "US" is stored, later calls do nothing, while any other stored code is looked up again on
     * each call. Failures leave the old value in place.
     */
    public static void refreshIPInfo() {

        String code = APJLocalUtil.getGlobalString("Country_Code_Key", "");
        if ("US".equals(code)) return;

        APJRequest.post(APJUrls.IpUrl_AM, null, new APJRequestCallback() {

            @Override
            public void onSuccess(APJResponseModel responseModel) {

                try {
                    JSONObject originObj = responseModel.getOriginalObject();

                    // getString throws when country_code is absent. The catch then leaves the
                    // stored code unchanged.
                    String code = originObj.getString("country_code");

                    APJLocalUtil.saveGlobalString("Country_Code_Key", code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {

            }
        });
    }

}
