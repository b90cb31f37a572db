package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.ThirdAccountSteps.emailLogin;
import static com.zaldelor.aplussdk.ThirdAccountSteps.signIn;
import static com.zaldelor.aplussdk.ThirdAccountSteps.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class APJLoginUtilTest {
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = ThirdAccountSteps.start();
    }

    private boolean noCallback(int type) {
        host.run(1000);
        return host.callbacks.stream().noneMatch(c -> c.optInt("type") == type);
    }

    // Sign-in results by request code: 8001 binds, 7001 unbinds, 9001 logs in, others are ignored; a failed 9001 -> LoginFail 3101
    @Test
    public void googleResultDispatch() throws Exception {
        APJLoginUtil util = APJLoginUtil.getInstance();
        util.onActivityResult(APJLoginUtil.Google_Login_Code, Activity.RESULT_CANCELED, signIn(null));
        assertEquals(3101, host.await(3, 3000).getInt("code"));
        emailLogin(host, unique("d") + "@example.com");
        String id = unique("g");
        util.onActivityResult(1234, Activity.RESULT_OK, signIn(id));
        assertTrue(noCallback(2));
        util.onActivityResult(APJLoginUtil.Google_Bind_Code, Activity.RESULT_OK, signIn(id));
        assertEquals(2, host.await(23, 5000).getInt("bindType"));
        util.onActivityResult(APJLoginUtil.Google_UnBind_Code, Activity.RESULT_OK, signIn(id));
        assertEquals(2, host.await(24, 5000).getInt("unBindType"));
        util.onActivityResult(APJLoginUtil.Google_Login_Code, Activity.RESULT_OK, signIn(id));
        assertEquals(2, host.await(2, 5000).getInt("currentLoginType"));
    }

    // processCrSchemeUrl: a non-crcr URI, no code or an already used code make no token request; an unknown code fails 3101
    @Test
    public void crSchemeUrlChecks() throws Exception {
        APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Login);
        String code = UnityHost.server().crAuthorizationCode(unique("cr"));
        APJLoginUtil.processCrSchemeUrl(Uri.parse("https://auth?code=" + code));
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth"));
        assertTrue(noCallback(3));
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth?code=" + code));
        assertEquals(5, host.await(2, 5000).getInt("currentLoginType"));
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth?code=" + code));
        assertTrue(noCallback(3));
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth?code=unknown"));
        assertEquals(3101, host.await(3, 5000).getInt("code"));
    }

    // openAppleUrl's redirect: the user callback path, or the sonyuser one under CR config
    @Test
    public void appleRedirectFollowsCrConfig() {
        APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Login);
        host.run(300);
        assertTrue(ThirdAccountSteps.webView().getUrl().contains(enc("127.0.0.1:18080/api/user/v3/apple_web_login_callback/app_key/apj_demo_app_key/app_channel_key/apj_demo_channel_key")));
        UnityHost.config("isCR", true);
        APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Bind);
        host.run(300);
        assertTrue(ThirdAccountSteps.webView().getUrl().contains(enc("127.0.0.1:18080/api/sonyuser/v3/apple_web_login_callback/")));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
