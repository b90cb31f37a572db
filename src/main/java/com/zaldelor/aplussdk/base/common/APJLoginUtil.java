/*
 * Drives account login and third-party binding and unbinding against the backend through one
 * shared instance plus static helpers. Each entry point shows the loading overlay and calls an
 * APJHttp request. On success it dismisses the overlay, saves the user via saveToLocalAndCallback,
 * and records the login type or fires events; every failure goes through performLoginFail. Google
 * results arrive in onActivityResult keyed by request code, while the Apple flow only builds and
 * opens an authorization page. The CR flow comes back as a scheme URI whose code is exchanged for
 * tokens before reusing the same login, bind and unbind methods; a cached static Google client and
 * a settable bind listener are the state shared across calls.
 */
package com.zaldelor.aplussdk.base.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJConfirmDialog;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.zaldelor.aplussdk.base.ui.APJLoginFragment;
import com.zaldelor.aplussdk.base.ui.APJLoginFragment_CR;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.zaldelor.aplussdk.base.ui.activity.APJAppleLoginWebActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 登錄、綁定、解綁相關工具類
 */
public class APJLoginUtil {
    private volatile static APJLoginUtil singleton;

    /**
     * onActivityResult compares requestCode against these three values to pick login, bind or
     * unbind handling and ignores any other code, so they must stay distinct from each other and
     * from other request codes the host activity uses.
     */
    public static final int Google_Login_Code = 9001;
    public static final int Google_Bind_Code = 8001;
    public static final int Google_UnBind_Code = 7001;

    /**
     * Shared by startGoogleLogin and googleLogout: built once and then reused, and reset to null
     * only in googleLogout's fallback branch.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    /**
     * Creates the instance lazily under the class lock; the second null check stops two threads
     * that both passed the first check from each creating one, and the volatile field makes a
     * non-null read see a fully constructed object.
     */
    public static APJLoginUtil getInstance() {
        if (APJLoginUtil.singleton == null) {
            synchronized (APJLoginUtil.class) {
                if (APJLoginUtil.singleton == null) {
                    APJLoginUtil.singleton = new APJLoginUtil();
                }
            }
        }
        return APJLoginUtil.singleton;
    }

    /**
     * 郵箱登錄
     *
     * @param email  Email賬號
     * @param passwd 密碼
     */
    public void emailLoginTap(String email, String passwd) {
        // The overlay stays up for the whole request; each listener branch dismisses it before
        // anything else, so both outcomes leave it closed.
        APJLoading.showLoading();
        APJHttp.accountLogin(email, passwd, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel data) {
                APJLoading.dismissLoading();
                // The type is stored before the user is saved and the login callback fires, so the
                // key is already current when that runs.
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", APJLoginType.APJ.getValueString());
                data.saveToLocalAndCallback(APJSaveType.EmailLogin, APJCloseType.CloseAll, true);
                APJThirdManager.sdkEvent("login_email", false);

                //保存本次登錄郵箱地址。
                APJLocalUtil.saveGlobalString("Pre_Login_Email_Key", email);
            }

            @Override
            public void onFail(int code, String value) {
                APJLoading.dismissLoading();
                performLoginFail(code, value);
            }
        });

    }

    /**
     * 游客登錄
     */
    public void guestLoginTap() {
        APJLoading.showLoading();
        APJHttp.guestLogin(new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel data) {
                APJLoading.dismissLoading();
                // Same sequence as email login but with the Guest type and GuestLogin save type,
                // and no credential is stored afterwards.
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", APJLoginType.Guest.getValueString());
                data.saveToLocalAndCallback(APJSaveType.GuestLogin, APJCloseType.CloseAll, true);
                APJThirdManager.sdkEvent("login_guest", false);
            }

            @Override
            public void onFail(int code, String value) {
                APJLoading.dismissLoading();
                performLoginFail(code, value);
            }
        });
    }

    /**
     * Handles the three Google request codes by turning the result intent into a sign-in task. A
     * failed task or an ApiException ends in performLoginFail: the login case uses the
     * error_login_fail_3101 text, while the bind and unbind cases use code 4200.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Google_Login_Code) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                // getResult can still throw ApiException here; the catch below reports it the same
                // way as an unsuccessful task.
                if (task.isSuccessful()) {
                    // Google Sign In was successful, authenticate with APJ
                    GoogleSignInAccount account = task
                            .getResult(ApiException.class);

                    APJDeviceUtil.print(String.format(Locale.CHINA,
                            "Id: %s\nEmail: %s\ndisplayName: %s\nfamilyName: %s\ngivenName: %s",
                            account.getId(),
                            account.getEmail(),
                            account.getDisplayName(),
                            account.getFamilyName(),
                            account.getGivenName()));
                    firebaseAuthWithGoogle(account.getIdToken());

                    // The lambda sends the login_google event only after the server accepted the
                    // login and the user was saved.
                    startThirdLogin(APJLoginType.Google, account.getId(), account.getDisplayName(), aBoolean -> APJThirdManager.sdkEvent("login_google", false));
                } else {
                    APJDeviceUtil.print("google login fail: 10 ");
                    performLoginFail(APJLanguageKey.error_login_fail_3101, APJLanguageUtil.getCodeString(APJLanguageKey.error_login_fail_3101));
                }
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                APJDeviceUtil.print("google login fail: " + e.getMessage());
                e.printStackTrace();
                performLoginFail(APJLanguageKey.error_login_fail_3101, APJLanguageUtil.getCodeString(APJLanguageKey.error_login_fail_3101));
            }
        } else if (requestCode == Google_Bind_Code) {//谷歌綁定
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Same flow as the login branch, but ends in startThirdBind; on success the lambda
                // runs segmentIdentifyAndLinked for the Google type.
                if (task.isSuccessful()) {
                    // Google Sign In was successful, authenticate with APJ
                    GoogleSignInAccount account = task
                            .getResult(ApiException.class);


                    APJDeviceUtil.print(String.format(Locale.CHINA,
                            "Id: %s\nEmail: %s\ndisplayName: %s\nfamilyName: %s\ngivenName: %s",
                            account.getId(),
                            account.getEmail(),
                            account.getDisplayName(),
                            account.getFamilyName(),
                            account.getGivenName()));
                    firebaseAuthWithGoogle(account.getIdToken());

                    // 用戶同意使用Google帳號綁定當前用戶
                    startThirdBind(APJLoginType.Google, account.getId(), account.getDisplayName(), aBoolean -> APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Google));
                } else {
                    performLoginFail(4200, "google bind fail");
                }
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                APJDeviceUtil.print("google login fail: " + e.getMessage());
                e.printStackTrace();
                performLoginFail(4200, "google bind fail");
            }

        } else if (requestCode == Google_UnBind_Code) {//谷歌解绑
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task.isSuccessful()) {
                    // Google Sign In was successful, authenticate with APJ
                    GoogleSignInAccount account = task
                            .getResult(ApiException.class);
                    APJDeviceUtil.print(String.format(Locale.CHINA,
                            "Id: %s\nEmail: %s\ndisplayName: %s\nfamilyName: %s\ngivenName: %s",
                            account.getId(),
                            account.getEmail(),
                            account.getDisplayName(),
                            account.getFamilyName(),
                            account.getGivenName()));

                    // Unbinding still requires picking a Google account, because its id is what
                    // startThirdUnBind sends to the server.
                    startThirdUnBind(APJLoginType.Google, account.getId(), account.getDisplayName(), aBoolean -> APJThirdManager.sdkEvent("unbind_google", false));
                } else {
                    performLoginFail(4200, "google bind fail");
                }
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                APJDeviceUtil.print("google login fail: " + e.getMessage());
                e.printStackTrace();
                performLoginFail(4200, "google bind fail");
            }
        }
    }

    private static void firebaseAuthWithGoogle(String idToken) {

    }

    /**
     * 第三方登錄
     */
    public void startThirdLogin(APJLoginType loginType, String openId, String name, Callback<Boolean> callback) {
        // The callback is optional and is invoked with true only after the user is saved; on
        // failure it is never called, so callers get no false value.
        APJLoading.showLoading();
        APJHttp.thirdLogin(loginType, openId, name, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel data) {
                APJLoading.dismissLoading();

                //保存當前第三方登錄類型信息。
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", loginType.getValueString());
                data.saveToLocalAndCallback(APJSaveType.ThirdLogin, APJCloseType.CloseAll, true);

                if (callback != null) {
                    callback.callback(true);
                }
            }

            @Override
            public void onFail(int code, String value) {
                APJLoading.dismissLoading();
                performLoginFail(code, value);
            }
        });

    }

    /**
     * Held by the singleton, so it applies to every later bind and unbind until it is replaced; it
     * receives the platform type only on success.
     */
    private Callback<APJLoginType> successCallback;

    /**
     * Replaces any previous listener; passing null stops these notifications.
     */
    public void setBindSuccessCallback(Callback<APJLoginType> callback) {
        this.successCallback = callback;

    }

    /**
     * 第三方綁定到APJ賬號
     *
     * @param loginType 綁定的第三方類型
     * @param openId    對應的id
     * @param name      對應的名字
     * @param callback  成功回調
     */
    public void startThirdBind(APJLoginType loginType, String openId, String name, Callback<Boolean> callback) {
        // Unlike login, the user is saved with CloseType None and the last flag false, and
        // Current_Login_Type_Key is left untouched. On success the order is: save, the per-call
        // callback, the shared listener, the toast, then the host callback via
        // processBindCallback.
        APJLoading.showLoading();
        APJHttp.thirdBind(loginType, openId, name, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel data) {
                APJLoading.dismissLoading();

                //保存用戶信息。
                data.saveToLocalAndCallback(APJSaveType.ThirdBind, APJCloseType.None, false);

                if (callback != null) {
                    callback.callback(true);
                }

                if (successCallback != null) {
                    successCallback.callback(loginType);
                }
                APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));

                processBindCallback(loginType);
            }

            @Override
            public void onFail(int code, String value) {
                APJLoading.dismissLoading();
                performLoginFail(code, value);
            }
        });
    }

    /**
     * 解除APJ賬號的第三方綁定
     *
     * @param loginType 解綁的第三方類型
     * @param openId    對應的id
     * @param name      對應的名字
     * @param callback  成功回調
     */
    public void startThirdUnBind(APJLoginType loginType, String openId, String name, Callback<Boolean> callback) {
        // Mirrors startThirdBind with the ThirdUnBind save type and notifies the same
        // successCallback, so that listener cannot tell a bind from an unbind by its argument
        // alone.
        APJLoading.showLoading();
        APJHttp.thirdUnBind(loginType, openId, name, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel data) {
                APJLoading.dismissLoading();

                data.saveToLocalAndCallback(APJSaveType.ThirdUnBind, APJCloseType.None, false);

                if (callback != null) {
                    callback.callback(true);
                }

                if (successCallback != null) {
                    successCallback.callback(loginType);
                }
                APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));
                processUnBindCallback(loginType);
            }

            @Override
            public void onFail(int code, String value) {
                APJLoading.dismissLoading();
                performLoginFail(code, value);
            }
        });
    }

    /**
     * The host's bind callback fires only when a current user exists and an SDK callback is set,
     * followed by a VIP type check. A missing SDK callback is logged and uploaded as an error
     * whether or not a user exists, while a missing user with a callback present does nothing.
     */
    private void processBindCallback(APJLoginType loginType) {
        //已登录且sdkCallBack不为空时，回调onApjBindThirdPlatformSuccess
        if (APJUserModel.currentUser() != null) {
            if (APJHttp.getSdkCallback() != null) {
                APJHttp.getSdkCallback().onApjBindThirdPlatformSuccess(getBindType(loginType));
                APJThirdManager.checkUserVIPType();
            }
        }

        if (APJHttp.getSdkCallback() == null) {
            APJDeviceUtil.print("processBindCallback callback 是空");
            APJSDK.uploadErrorToFirebase(7001, "processBindCallback callback 是空");
        }
    }

    /**
     * Follows the same rules as processBindCallback, calling the unbind method and uploading under
     * its own error code.
     */
    private void processUnBindCallback(APJLoginType loginType) {
        //已登录且sdkCallBack不为空时，回调onApjUnBindThirdPlatformSuccess
        if (APJUserModel.currentUser() != null) {
            if (APJHttp.getSdkCallback() != null) {
                APJHttp.getSdkCallback().onApjUnBindThirdPlatformSuccess(getBindType(loginType));
                APJThirdManager.checkUserVIPType();
            }
        }

        if (APJHttp.getSdkCallback() == null) {
            APJDeviceUtil.print("processUnBindCallback callback 是空");
            APJSDK.uploadErrorToFirebase(7002, "processUnBindCallback callback 是空");
        }
    }

    /**
     * Maps the platform type to the bind type handed to the host, e.g. Google gives
     * BindToGoogleAccount while Guest or APJ falls through to BindError.
     */
    private APJBindType getBindType(APJLoginType loginType) {
        if (loginType == APJLoginType.Apple) {
            return APJBindType.BindToAppleAccount;
        } else if (loginType == APJLoginType.Google) {
            return APJBindType.BindToGoogleAccount;
        } else if (loginType == APJLoginType.Crunchyroll) {
            return APJBindType.BindToCRAccount;
        }
        return APJBindType.BindError;
    }

    /**
     * Shared failure path: the message is always shown as a toast, and onApjSDKLoginFail is called
     * only if an SDK callback exists. Bind and unbind failures also report through this same
     * method.
     */
    private static void performLoginFail(int code, String value) {
        APJToastDialog.showToast(value);

        if (APJHttp.getSdkCallback() != null) {
            APJHttp.getSdkCallback().onApjSDKLoginFail(code, value);
        }

        APJDeviceUtil.print("登录失败: " + code + value);
    }

    /**
     * 打開Apple登錄綁定頁面
     */
    public void openAppleUrl(LoginOrBindType type) {
        // With no Apple service id configured the method returns without opening anything; any
        // exception while building the URL is caught and printed, which also leaves no page open.
        try {
            APJInitParam param = APJHttp.getSdkParam();
            if (APJStringUtil.isEmpty(param.getAppleServiceId())) {
                return;
            }

            String serviceId = URLEncoder.encode(param.getAppleServiceId(), "utf-8");
            // Uses the CR or the standard redirect template, filled with host, app key and channel
            // key, then URL-encoded because it travels as a query value.
            String redirectUrl = String.format(Locale.CHINA, APJInitParam.isCR() ? APJUrls.AppleRedirectUrl_CR : APJUrls.AppleRedirectUrl, APJUrls.getHost(), param.getAppKey(), param.getAppChannelKey());
            redirectUrl = URLEncoder.encode(redirectUrl, "utf-8");
            // These three values are left unencoded so each '+' reads as a space in the query
            // string, giving "code id_token" and "name email"; encoding them would turn '+' into
            // %2B.
            String responseType = "code+id_token";
            String responseMode = "form_post";
            String scope = "name+email";
            //state由渠道id、设备id、pid和当前时间组成
            String state = String.format(Locale.CHINA, "%s_%s_%s_%s",
                    param.getAppChannelId(), APJDeviceUtil.getDID(), APJDeviceUtil.getPID(), System.currentTimeMillis());
            // e.g. channel 12, device d1 and pid p1 at time t give "12_d1_p1_t" before encoding;
            // the timestamp makes the state differ on each request.
            state = URLEncoder.encode(state, "utf-8");
            String requestUrl = String.format(Locale.CHINA, "https://appleid.apple.com/auth/authorize?client_id=%s&redirect_uri=%s&response_type=%s&response_mode=%s&scope=%s&state=%s", serviceId, redirectUrl, responseType, responseMode, scope, state);

            APJAppleLoginWebActivity.startWithUrl(requestUrl, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示登錄界面
     */
    public static void showLoginAlert() {
        // Shows the CR or the standard login dialog. When the configuration is not release and the
        // build is not a debug build, it then shows a delayed test-environment warning; debug
        // builds skip that warning.
        if (APJInitParam.isCR()) {
            APJLoginFragment_CR.newInstance().show();
        } else {
            APJLoginFragment.newInstance().show();
        }

        //登录弹窗触发提示弹窗
        if (!APJHttp.getSdkParam().isRelease()) {
            if (!APJDeviceUtil.isApkInDebug()) {
                APJDeviceUtil.delay(1000, () -> {
                    APJConfirmDialog.show("请注意", "现在environment配置是test,请在上线前改成release。", () -> {

                        APJConfirmDialog.dismissDialog();

                    });
                });
            }
        }
    }

    /**
     * Only builds the client, or returns the cached one, requesting email and an ID token for the
     * configured server client id. The activity matters only on first creation; later calls return
     * the same client whatever activity is passed.
     */
    public static GoogleSignInClient startGoogleLogin(Activity activity) {
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(APJHttp.getSdkParam().getGoogleServerClientId())
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        }

        return mGoogleSignInClient;
    }

    /**
     * With a cached client it only signs out and keeps the client. Otherwise it builds one, signs
     * out, calls invalidateAuthToken for each account of type com.google, and clears the cache so
     * the next startGoogleLogin rebuilds. Exceptions are printed and swallowed.
     */
    public static void googleLogout() {
        try {
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut();
            } else {
                startGoogleLogin(APJDeviceUtil.getActivity()).signOut();
                //使设备上所有Google账号的token失效。
                android.accounts.AccountManager mAccountManager = android.accounts.AccountManager.get(APJDeviceUtil.getActivity());

                android.accounts.Account[] accounts = mAccountManager.getAccountsByType("com.google");

                for (android.accounts.Account acc : accounts) {
                    mAccountManager.invalidateAuthToken(acc.type, null);
                }

                mGoogleSignInClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void processCrSchemeUrl(Uri uri) {
        if (uri == null || APJStringUtil.isEmpty(uri.toString()) || !uri.toString().startsWith("crcr")) {
            APJDeviceUtil.print("scheme url is null");
            return;
        }
        String url = uri.toString();
        Uri schemeUri = Uri.parse(url);

        // A missing code, or one equal to the value under Pre_Use_Cr_Code_Key, stops here so the
        // same code is not exchanged twice.
        String code = schemeUri.getQueryParameter("code");
        String prevCode = APJLocalUtil.getGlobalString("Pre_Use_Cr_Code_Key", "");
        if (APJStringUtil.isEmpty(code) || code.equals(prevCode)) {
            APJDeviceUtil.print("scheme url 获取的code是空，或者code已经使用。");
            return;
        }

        // After the exchange, cr_login_type_Key selects login, bind or unbind; a value matching
        // none of them drops the tokens with no call. Tokens are stored only in the success
        // lambdas, and unbind blanks them instead. A failed exchange reports error_login_fail_3101
        // with "Login failed" whatever the mode.
        APJHttp.getCrAccessTokenByCode(code, tokenParams -> {
            String loginType = APJLocalUtil.getGlobalString("cr_login_type_Key", "");
            String cr_etp_user_id = tokenParams.get("account_id");
            String cr_refresh_token = tokenParams.get("refresh_token");
            String cr_access_token = tokenParams.get("access_token");
            String cr_client_id = tokenParams.get("cr_client_id");

            //根据loginType判断当前是CR登录、绑定还是解绑。
            if (LoginOrBindType.Login.getValue().equals(loginType)) {
                APJLoginUtil.getInstance().startThirdLogin(APJLoginType.Crunchyroll, cr_etp_user_id, "", aBoolean -> {
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", cr_etp_user_id);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", cr_refresh_token);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", cr_client_id);
                    APJThirdManager.sdkEvent("login_cr", false);
                });

            } else if (LoginOrBindType.Bind.getValue().equals(loginType)) {
                APJLoginUtil.getInstance().startThirdBind(APJLoginType.Crunchyroll, cr_etp_user_id, "", aBoolean -> {
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", cr_etp_user_id);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", cr_refresh_token);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", cr_client_id);
                    APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Crunchyroll);
                    APJThirdManager.sdkEvent("bind_cr", false);
                });
            } else if (LoginOrBindType.UnBind.getValue().equals(loginType)) {
                APJLoginUtil.getInstance().startThirdUnBind(APJLoginType.Crunchyroll, cr_etp_user_id, "", aBoolean -> {
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", "");
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", "");
                    APJLocalUtil.saveGlobalString("cr_client_id_key", "");
                    APJThirdManager.sdkEvent("unbind_cr", false);
                });
            }
        }, value -> performLoginFail(APJLanguageKey.error_login_fail_3101, "Login failed"));
    }
}
