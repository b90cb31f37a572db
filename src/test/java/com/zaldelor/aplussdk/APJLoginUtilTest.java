/*
 * Drives APJLoginUtil's sign-in paths on a Robolectric host that is initialised before each test:
 * a Google chooser result, custom-scheme URIs carrying a CR authorization code, and the Apple web
 * login URL. Each test triggers a step and then either awaits a callback of a given type, or lets
 * the host run and checks that no callback of that type arrived. The CR switch is flipped with
 * UnityHost.config, and that changes the callback path the Apple URL embeds.
 */
package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.JobSteps.googleAccount;
import static com.zaldelor.aplussdk.JobSteps.got;
import static com.zaldelor.aplussdk.JobSteps.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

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
    public void start() {
        host = JobSteps.start();
    }

    /**
     * Runs the host for 1000 ms first so a pending request can finish; only after that does the
     * lack of a callback of this type show that the step produced none.
     */
    private boolean noCallback(int type) {
        host.run(1000);
        return !got(host, type);
    }

    // Sign-in results: a chooser closed without an account -> LoginFail 3101; a result under another request code is ignored
    @Test
    public void googleResultDispatch() throws Exception {
        host.call("startLogin", "{}");
        host.tap("google_img");
        host.answer(Activity.RESULT_CANCELED, googleAccount(null));
        assertEquals(3101, host.await(3, 3000).getInt("code"));
        // Request code 1234 is not the one the login flow started, so even an OK result with a
        // fresh account must give neither a type 2 nor a type 3 callback.
        APJLoginUtil.getInstance().onActivityResult(1234, Activity.RESULT_OK, googleAccount(unique("g")));
        assertTrue(noCallback(2));
        assertFalse(got(host, 3));
    }

    // processCrSchemeUrl: a non-crcr URI, no code or an already used code make no token request; an unknown code fails 3101
    @Test
    public void crSchemeUrlChecks() throws Exception {
        APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Login);
        String code = UnityHost.server().crAuthorizationCode(unique("cr"));
        // The code is valid but arrives over https, so no token request is made and it stays
        // unused for the crcrapjdemo call below.
        APJLoginUtil.processCrSchemeUrl(Uri.parse("https://auth?code=" + code));
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth"));
        assertTrue(noCallback(3));
        // The same code over the crcrapjdemo scheme completes the login, and the type 2 payload
        // reports currentLoginType 5.
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth?code=" + code));
        assertEquals(5, host.await(2, 5000).getInt("currentLoginType"));
        // Replaying the code that just succeeded must not start a second token request.
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth?code=" + code));
        assertTrue(noCallback(3));
        APJLoginUtil.processCrSchemeUrl(Uri.parse("crcrapjdemo://auth?code=unknown"));
        assertEquals(3101, host.await(3, 5000).getInt("code"));
    }

    // openAppleUrl's redirect: the user callback path, or the sonyuser one under CR config
    @Test
    public void appleRedirectFollowsCrConfig() {
        APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Login);
        assertTrue(webUrlHas("127.0.0.1:18080/api/user/v3/apple_web_login_callback/app_key/apj_demo_app_key/app_channel_key/apj_demo_channel_key"));
        UnityHost.config("isCR", true);
        APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Bind);
        assertTrue(webUrlHas("127.0.0.1:18080/api/sonyuser/v3/apple_web_login_callback/"));
    }

    /**
     * The web view's URL carries the redirect URL-encoded, so the expected fragment is encoded the
     * same way before the substring check. String.valueOf turns a null URL into "null", so polling
     * continues instead of throwing.
     */
    private boolean webUrlHas(String part) {
        String encoded = URLEncoder.encode(part, StandardCharsets.UTF_8);
        return JobSteps.until(host, () -> String.valueOf(((WebView) JobSteps.view(host, "webView", false)).getUrl()).contains(encoded));
    }
}
