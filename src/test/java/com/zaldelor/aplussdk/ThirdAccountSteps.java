package com.zaldelor.aplussdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.zaldelor.aplussdk.base.common.APJCloseType;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSendCodeListener;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

final class ThirdAccountSteps {
    static final String PASSWORD = "abc12345";

    private ThirdAccountSteps() {
    }

    static UnityHost start() throws Exception {
        UnityHost host = new UnityHost(s -> { });
        Field prefs = APJLocalUtil.class.getDeclaredField("allPreferences");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.tap("check_license_img");
        host.tap("check_policy_img");
        host.tap("confirm_bt");
        host.await(0, 5000);
        return host;
    }

    static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    static Intent signIn(String id) {
        return id == null ? new Intent() : new Intent().putExtra("id", id).putExtra("displayName", "G").putExtra("email", id + "@example.com");
    }

    static void answerGoogle(UnityHost host, String id) {
        host.answer(Activity.RESULT_OK, signIn(id));
    }

    static void openInWeb(UnityHost host, String url) {
        WebView web = webView();
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        host.run(300);
    }

    static WebView webView() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1).findViewById(R.id.webView);
    }

    static <T> T until(UnityHost host, Supplier<T> answer) {
        for (int i = 0; i < 50 && answer.get() == null; i++) {
            host.run(100);
        }
        return answer.get();
    }

    static void sendCode(UnityHost host, APJSendCodeType type, String email) {
        String[] sent = new String[1];
        APJHttp.sendVerifyCode(type, email, new APJSendCodeListener() {
            public void onSuccess() {
                sent[0] = "sent";
            }

            public void onFail(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        until(host, () -> sent[0]);
    }

    static JSONObject emailLogin(UnityHost host, String email) {
        sendCode(host, APJSendCodeType.RegisterCode, email);
        APJHttp.register(email, PASSWORD, UnityHost.server().lastCode(email), new APJAccountListener() {
            public void onSuccess(APJUserModel user) {
                user.saveToLocalAndCallback(APJSaveType.EmailLogin, APJCloseType.CloseAll, true);
            }

            public void onFail(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        return host.await(2, 5000);
    }
}
