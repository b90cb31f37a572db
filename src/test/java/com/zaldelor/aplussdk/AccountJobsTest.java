package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.JobSteps.PASSWORD;
import static com.zaldelor.aplussdk.JobSteps.code;
import static com.zaldelor.aplussdk.JobSteps.got;
import static com.zaldelor.aplussdk.JobSteps.guest;
import static com.zaldelor.aplussdk.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private UnityHost host = new UnityHost(s -> { });

    private void signIn(String email, String password) {
        host.type("email_item", email);
        host.type("password_item", password);
        host.tap("sign_in_tv");
    }

    // a config failing its checks gives InitFail; the shipped one shows the agreement, both boxes ticked gives
    // InitSuccess; the game's activity recreated while it shows, the next init shows it again
    @Test
    public void initJob() throws Exception {
        APJDeviceUtil.application = JobSteps.withConfig("environment", "Release");
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        assertEquals(-1, host.await(1, 3000).getInt("code"));
        APJDeviceUtil.application = null;
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.recreate();
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.tap("check_license_img");
        host.tap("confirm_bt");
        host.run(500);
        assertFalse(got(host, 0));
        host.tap("check_policy_img");
        host.tap("confirm_bt");
        host.await(0, 3000);
        assertThrows(AssertionError.class, () -> host.find("confirm_bt"));
    }

    // screens and error texts follow setSDKLanguage
    @Test
    public void language() throws Exception {
        JobSteps.init(host);
        try {
            host.call("setSDKLanguage", "{\"setSDKLanguage\":\"de\"}");
            host.call("startLogin", "{}");
            assertEquals(asset("language.json").getJSONObject("de").getString("sign_in"), text(host, "sign_in_tv"));
            signIn("bad", PASSWORD);
            assertEquals("3111: " + asset("code.json").getJSONObject("de").getString("3111"), host.toast());
        } finally {
            host.call("setSDKLanguage", "{\"setSDKLanguage\":\"en\"}");
        }
    }

    private static JSONObject asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // e-mail login from the login screen; a bad e-mail is refused before any request
    @Test
    public void emailLogin() throws Exception {
        JobSteps.init(host);
        String email = JobSteps.email();
        JobSteps.register(host, email);
        host.call("logout", "{}");
        host.call("startLogin", "{}");
        signIn("user@bad", PASSWORD);
        assertTrue(host.toast(), host.toast().startsWith("3111: "));
        host.run(1000);
        assertFalse(got(host, 3));
        signIn(email, PASSWORD);
        JSONObject user = host.await(2, 5000);
        assertEquals(email, user.getString("email"));
        assertEquals(1, user.getInt("accountType"));
        assertEquals(10, user.getInt("currentLoginType"));
        assertFalse(user.getString("accountToken").isEmpty());
    }

    // guest login from the login screen
    @Test
    public void guestLogin() throws Exception {
        JobSteps.init(host);
        JSONObject user = guest(host);
        assertEquals(0, user.getInt("accountType"));
        assertEquals(0, user.getInt("currentLoginType"));
        assertFalse(user.getString("userId").isEmpty());
    }

    // register with a sent code from the register screen
    @Test
    public void register() throws Exception {
        JobSteps.init(host);
        String email = JobSteps.email();
        assertEquals(1, JobSteps.register(host, email).getInt("accountType"));
        assertEquals(email, host.await(17, 5000).getString("email"));
    }

    // forgot password with a sent code, then login with the new password; a code row taken off its window
    // mid-countdown shows the ready label again and sends again
    @Test
    public void forgotPassword() throws Exception {
        JobSteps.init(host);
        String email = JobSteps.email();
        JobSteps.register(host, email);
        host.call("logout", "{}");
        host.call("startLogin", "{}");
        host.tap("forgot_tv");
        host.type("email_item", email);
        code(host, email);
        View row = host.find("code_item");
        ViewGroup rows = (ViewGroup) row.getParent();
        int at = rows.indexOfChild(row);
        rows.removeView(row);
        rows.addView(row, at);
        host.type("code_item", code(host, email));
        host.type("password_item", "new_pass9");
        host.type("password_item_again", "new_pass9");
        host.tap("submit_tv");
        assertTrue(JobSteps.until(host, () -> host.toast().equals("Success")));
        assertThrows(AssertionError.class, () -> host.find("password_item_again"));
        signIn(email, "new_pass9");
        assertEquals(email, host.await(2, 5000).getString("email"));
    }

    // e-mail login on another install (a device the account has not seen) asks for a code, then logs in
    @Test
    public void newDevice() throws Exception {
        JobSteps.init(host);
        String email = JobSteps.email();
        JobSteps.register(host, email);
        host = JobSteps.start();
        host.call("startLogin", "{}");
        signIn(email, PASSWORD);
        assertTrue(text(host, "info_tv").endsWith(email));
        assertFalse(got(host, 2));
        host.type("code_item", code(host, email));
        host.tap("submit_tv");
        assertEquals(email, host.await(2, 5000).getString("email"));
    }

    // startLogin with a stored session logs in without the login screen
    @Test
    public void autoLogin() throws Exception {
        JobSteps.init(host);
        String userId = guest(host).getString("userId");
        host = host.restarted();
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.await(0, 5000);
        host.call("startLogin", "{}");
        assertEquals(userId, host.await(2, 5000).getString("userId"));
        assertThrows(AssertionError.class, () -> host.find("sign_in_tv"));
    }

    // getCurrentUser is empty before login, the user's map after; logout reports LogoutSuccess and empties it
    @Test
    public void currentUserAndLogout() throws Exception {
        JobSteps.init(host);
        assertEquals("{}", host.call("getCurrentUser", "{}"));
        JSONObject login = guest(host);
        assertEquals(login.toString(), new JSONObject(host.call("getCurrentUser", "{}")).toString());
        host.call("logout", "{}");
        host.await(4, 3000);
        assertEquals("{}", host.call("getCurrentUser", "{}"));
    }
}
