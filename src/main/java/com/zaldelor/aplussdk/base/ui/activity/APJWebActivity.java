/*
 * Shows a WebView that loads the "url" extra and checks every finished page address for marker
 * text: on SDK-server or configured payment return pages it starts an apple_web or cr_web login,
 * bind or unbind through APJLoginUtil, or reports a payment result through a static callback. A
 * simulated progress bar advances on a background executor from page start until page finish. A
 * static isProcessing flag ignores further finished pages for 500 ms after a result is handled.
 * The payment callback must be set before the return page finishes, or that result is dropped.
 */
package com.zaldelor.aplussdk.base.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.Callback;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;

import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class APJWebActivity extends APJBaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * The simulated progress never passes this value; only a finished page sets the bar to 100.
     */
    private final static int maxProgress = 80;
    /**
     * Starting value; it is not reset, so a later page continues from where the last one stopped.
     */
    private int progress = 20;
    /**
     * Non-null only while a page is loading; startLoading treats null as no ticker running.
     */
    private ScheduledExecutorService executorService;
    /**
     * Static, so it is shared by all instances and outlives the activity; called with true on a
     * success page and false on a fail page.
     */
    private static Callback<Boolean> paypalResultCallback;
    /**
     * Static so the block also covers pages finishing in a new instance during the 500 ms window.
     */
    private static boolean isProcessing = false;
    /**
     * Used only by the apple_web flow; the cr_web flow reads its mode from the page URL instead.
     */
    private LoginOrBindType urlType = LoginOrBindType.Login;

    public static Callback<Boolean> getPaypalResultCallback() {
        return paypalResultCallback;
    }

    public static void setPaypalResultCallback(Callback<Boolean> paypalResultCallback) {
        APJWebActivity.paypalResultCallback = paypalResultCallback;
    }

    /**
     * Puts only the "url" extra, so onCreate reads no "urlType" for activities started this way.
     */
    public static void startWithUrl(String url) {
        Activity activity = APJDeviceUtil.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, APJWebActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apj_activity_web);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        configWebView();

        // requireNonNull throws if the activity was started without any extras.
        urlType = LoginOrBindType.getType(Objects.requireNonNull(getIntent().getExtras()).getString("urlType"));
        String url = getIntent().getExtras().getString("url");
        APJDeviceUtil.print(url);
        // An empty or missing url leaves the WebView blank.
        if (!APJStringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configWebView() {
        WebSettings webViewSetting = webView.getSettings();
        // Enables JavaScript, DOM storage, script-opened windows and file and content access for
        // the pages loaded here.
        webViewSetting.setDatabaseEnabled(true);
        webViewSetting.setDomStorageEnabled(true);
        webViewSetting.setAllowFileAccess(true);
        webViewSetting.setJavaScriptEnabled(true);
        webViewSetting.setBlockNetworkImage(false);
        webViewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSetting.setLoadsImagesAutomatically(true);
        webViewSetting.supportMultipleWindows();
        webViewSetting.setAllowContentAccess(true);
        webViewSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webViewSetting.setUseWideViewPort(true);
        webViewSetting.setLoadWithOverviewMode(true);
        webViewSetting.setSaveFormData(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptCookie applies app-wide through the CookieManager singleton; third-party
        // cookies are allowed only for this WebView.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!APJStringUtil.isEmpty(title)) {
                    // Titles containing the flow markers are not shown as the activity title.
                    if (!title.contains("apple_web") && !title.contains("cr_web")) {
                        setTitle(title);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false means no file chooser is shown for the page.
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                APJDeviceUtil.print("onPageFinished() web url: " + url);
                webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
                stopLoading();

                // While debounced, a success page that reloads within 500 ms cannot start a second
                // login.
                if (isProcessing) {
                    return;
                }
                // Only the SDK server's pages and the configured PayPal return pages may log in or
                // report a payment, whatever another host puts in its address.
                if (!isSdkPage(url)) {
                    return;
                }

                // The first matching marker wins; for example
                // ".../cr_web_login_success?cr_etp_user_id=..." reaches the fourth branch. Fail
                // branches report after 300 ms and do not set the debounce, success branches start
                // the flow at once and then set it.
                if (url.contains("apple_web_login_failed")) {
                    finish();
                    APJDeviceUtil.delay(300, () -> processLoginFail());
                } else if (url.contains("apple_web_login_success")) {
                    finish();
                    processAppleSuccess(url, urlType);
                    setProcessing();
                } else if (url.contains("cr_web_login_failed")) {
                    finish();
                    APJDeviceUtil.delay(300, () -> processLoginFail());
                } else if (url.contains("cr_web_login_success")) {
                    finish();
                    processCRLoginSuccess(url);
                    setProcessing();
                } else if (url.contains("/paymentsuccess")) {
                    if (getPaypalResultCallback() != null) {
                        getPaypalResultCallback().callback(true);
                        setProcessing();
                    }
                } else if (url.contains("/paymentfail")) {
                    if (getPaypalResultCallback() != null) {
                        getPaypalResultCallback().callback(false);
                        setProcessing();
                    }
                }
            }
        });
    }

    /**
     * Sets the flag and schedules APJDeviceUtil.delay to clear it 500 ms later.
     */
    private static void setProcessing() {
        isProcessing = true;
        APJDeviceUtil.delay(500, () -> isProcessing = false);
    }

    /**
     * Shows the text for key error_login_fail_3101 as a toast and sends the same key and text to
     * the SDK login-fail callback.
     */
    private static void processLoginFail() {
        int key = APJLanguageKey.error_login_fail_3101;
        String msg = APJLanguageUtil.getCodeString(key);
        APJToastDialog.showToast(msg);
        APJHttp.getSdkCallback().onApjSDKLoginFail(key, msg);
    }

    /**
     * cr_login_state from the URL is compared with each LoginOrBindType value to pick login, bind
     * or unbind; a missing or unmatched state does nothing. The four stored values are written
     * only in the success callbacks, and unbind overwrites them with empty strings. Any exception
     * dismisses the loading view and reports a login failure.
     */
    private static void processCRLoginSuccess(String url) {
        try {
            String crEtpUserId = APJWebActivity.extractUriParamsByName(url, "cr_etp_user_id");
            String crRefreshToken = APJWebActivity.extractUriParamsByName(url, "cr_refresh_token");
            String loginState = APJWebActivity.extractUriParamsByName(url, "cr_login_state");
            String clientId = APJWebActivity.extractUriParamsByName(url, "client_id");

            if (LoginOrBindType.Login.getValue().equals(loginState)) {
                APJLoginUtil.getInstance().startThirdLogin(APJLoginType.Crunchyroll, crEtpUserId, "", (accountInfo) -> {
                    ///儲存登入的cr_refreshToken
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", crEtpUserId);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", crRefreshToken);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", clientId);
                    APJThirdManager.sdkEvent("login_cr", false);
                });
            } else if (LoginOrBindType.Bind.getValue().equals(loginState)) {
                APJLoginUtil.getInstance().startThirdBind(APJLoginType.Crunchyroll, crEtpUserId, "", (accountInfo) -> {
                    ///儲存登入後的 cr_refreshToken
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", crEtpUserId);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", crRefreshToken);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", clientId);
                    APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Crunchyroll);
                    APJThirdManager.sdkEvent("bind_cr", false);
                });
            } else if (LoginOrBindType.UnBind.getValue().equals(loginState)) {
                APJLoginUtil.getInstance().startThirdUnBind(APJLoginType.Crunchyroll, crEtpUserId, "", (loginTypes) -> {
                    ///儲存登入後 空的 cr_refreshToken
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", "");
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", "");
                    APJLocalUtil.saveGlobalString("cr_client_id_key", "");
                    APJThirdManager.sdkEvent("unbind_cr", false);
                });
            }
        } catch (Exception e) {
            APJLoading.dismissLoading();
            e.printStackTrace();
            processLoginFail();
        }
    }

    /**
     * Only apple_user_id is read from the URL; the mode comes from the activity's urlType, and a
     * urlType matching none of the three does nothing.
     */
    private static void processAppleSuccess(String url, LoginOrBindType urlType) {
        try {
            String appleUserId = APJWebActivity.extractUriParamsByName(url, "apple_user_id");
            if (LoginOrBindType.Login == urlType) {
                APJLoginUtil.getInstance().startThirdLogin(APJLoginType.Apple, appleUserId, "", (accountInfo) -> {
                    APJThirdManager.sdkEvent("login_apple", false);
                });
            } else if (LoginOrBindType.Bind == urlType) {
                APJLoginUtil.getInstance().startThirdBind(APJLoginType.Apple, appleUserId, "", (accountInfo) -> {
                    APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Apple);
                });
            } else if (LoginOrBindType.UnBind == urlType) {
                APJLoginUtil.getInstance().startThirdUnBind(APJLoginType.Apple, appleUserId, "", (accountInfo) -> {
                    APJThirdManager.sdkEvent("unbind_apple", false);
                });
            }
        } catch (Exception e) {
            APJLoading.dismissLoading();
            e.printStackTrace();
            processLoginFail();
        }
    }

    private static boolean isSdkPage(String url) {
        APJInitParam param = APJHttp.getSdkParam();
        Uri page = Uri.parse(url);
        for (String own : new String[]{APJUrls.getHost(), param.getPaypalSuccessUrl(), param.getPaypalFailUrl()}) {
            Uri ownUri = Uri.parse(own == null ? "" : own);
            if (ownUri.getHost() != null && ownUri.getHost().equals(page.getHost())
                    && Objects.equals(ownUri.getScheme(), page.getScheme()) && ownUri.getPort() == page.getPort()) {
                return true;
            }
        }
        return false;
    }

    private static String extractUriParamsByName(String url, String name) {
        // Returns the decoded first value of the parameter, or null when it is absent.
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * Runs on the executor thread every 100 ms and adds 0 to 9; from 20 it takes at least 7 ticks
     * (700 ms) to reach the cap of 80.
     */
    private class UpdateProgress implements Runnable {
        @Override
        public void run() {
            Random random = new Random();
            progress += random.nextInt(10);
            progress = Math.min(progress, maxProgress);
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    }

    private void startLoading() {
        // Redirects fire onPageStarted again, and the null check keeps a single ticker running.
        if (progressBar != null && executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.scheduleAtFixedRate(new UpdateProgress(), 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    private void stopLoading() {
        // Posted to the UI thread: the bar animates to 100, is hidden 150 ms later, and the ticker
        // is shut down so no further tick changes it.
        runOnUiThread(() -> {
            if (progressBar != null) {
                progressBar.setProgress(100, true);
                APJDeviceUtil.delay(150, () -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            if (executorService != null) {
                executorService.shutdownNow();
                executorService = null;
            }
        });
    }

    @Override
    public void finish() {
        // Stops the ticker so it does not keep running after the activity closes.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        super.finish();
    }
}
