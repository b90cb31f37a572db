package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PW = "abc12345";
    private UnityHost host;

    @Before
    public void setUp() {
        host = new UnityHost(s -> {});
        APJUserModel.clearAllLocalUserInfo();
        APJLocalUtil.saveGlobalString(APJLocalUtil.Protocol_Show_Key, "true");
    }

    private void init() {
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.await(0, 5000);
    }

    private static String newEmail() {
        return "acc-" + UUID.randomUUID().toString().substring(0, 8) + "@test.dev";
    }

    private String sendCode(String email) {
        String old = UnityHost.server().lastCode(email);
        host.tap("Send Code");
        for (int i = 0; i < 50 && Objects.equals(old, UnityHost.server().lastCode(email)); i++) {
            host.run(100);
        }
        return UnityHost.server().lastCode(email);
    }

    private void register(String email) {
        host.call("startLogin", "{}");
        host.tap("register_tv");
        host.type("email_item", email);
        host.type("code_item", sendCode(email));
        host.type("password_item", PW);
        host.tap("submit_tv");
    }

    private void signIn(String email, String password) {
        host.type("email_item", email);
        host.type("password_item", password);
        host.tap("sign_in_tv");
    }

    private JSONObject guest() {
        host.call("startLogin", "{}");
        host.tap("guest_img");
        return host.await(2, 5000);
    }

    private boolean got(int type) {
        return host.callbacks.stream().anyMatch(c -> c.optInt("type") == type);
    }

    private boolean shown(String id) {
        try {
            host.find(id);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    // J01: a config failing its checks gives InitFail; the shipped one shows the agreement, accepting gives InitSuccess
    @Test
    public void initJob() throws Exception {
        APJDeviceUtil.application = APJInitParamTest.withConfig("environment", "Release");
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        assertEquals(-1, host.await(1, 3000).getInt("code"));
        APJDeviceUtil.application = null;
        APJLocalUtil.saveGlobalString(APJLocalUtil.Protocol_Show_Key, "");
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.tap("check_license_img");
        host.tap("confirm_bt");
        host.run(500);
        assertFalse(got(0));
        host.tap("check_policy_img");
        host.tap("confirm_bt");
        host.await(0, 3000);
        assertFalse(shown("confirm_bt"));
    }

    // J02: screens and error texts follow setSDKLanguage
    @Test
    public void language() throws Exception {
        init();
        try {
            host.call("setSDKLanguage", "{\"setSDKLanguage\":\"de\"}");
            host.call("startLogin", "{}");
            JSONObject lang = asset("language.json").getJSONObject("de");
            assertEquals(lang.getString("sign_in"), ((TextView) host.find("sign_in_tv")).getText().toString());
            signIn("bad", PW);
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

    // J03: e-mail login from the login screen; a bad e-mail is refused before any request
    @Test
    public void emailLogin() throws Exception {
        init();
        String email = newEmail();
        register(email);
        host.await(2, 5000);
        APJUserModel.clearAllLocalUserInfo();
        host.call("startLogin", "{}");
        signIn("user@bad", PW);
        host.run(1000);
        assertTrue(host.toast(), host.toast().startsWith("3111: "));
        assertFalse(got(3));
        signIn(email, PW);
        JSONObject user = host.await(2, 5000);
        assertEquals(email, user.getString("email"));
        assertEquals(1, user.getInt("accountType"));
        assertEquals(10, user.getInt("currentLoginType"));
        assertFalse(user.getString("accountToken").isEmpty());
    }

    // J04: guest login from the login screen
    @Test
    public void guestLogin() throws Exception {
        init();
        JSONObject user = guest();
        assertEquals(0, user.getInt("accountType"));
        assertEquals(0, user.getInt("currentLoginType"));
        assertFalse(user.getString("userId").isEmpty());
    }

    // J05: register with a sent code from the register screen
    @Test
    public void register() throws Exception {
        init();
        String email = newEmail();
        register(email);
        assertEquals(email, host.await(17, 5000).getString("email"));
        JSONObject user = host.await(2, 5000);
        assertEquals(email, user.getString("email"));
        assertEquals(1, user.getInt("accountType"));
    }

    // J06: forgot password with a sent code, then login with the new password
    @Test
    public void forgotPassword() throws Exception {
        init();
        String email = newEmail();
        register(email);
        host.await(2, 5000);
        APJUserModel.clearAllLocalUserInfo();
        host.call("startLogin", "{}");
        host.tap("forgot_tv");
        host.type("email_item", email);
        host.type("code_item", sendCode(email));
        host.type("password_item", "new_pass9");
        host.type("password_item_again", "new_pass9");
        host.tap("submit_tv");
        host.run(500);
        assertEquals("Success", host.toast());
        assertFalse(shown("password_item_again"));
        signIn(email, "new_pass9");
        assertEquals(email, host.await(2, 5000).getString("email"));
    }

    // J07: e-mail login from an unseen device asks for a code, then logs in
    @Test
    public void newDevice() throws Exception {
        init();
        String email = newEmail();
        register(email);
        host.await(2, 5000);
        APJUserModel.clearAllLocalUserInfo();
        String did = APJDeviceUtil.getDID();
        APJLocalUtil.saveGlobalString(APJLocalUtil.DID_Key, "1001-" + UUID.randomUUID());
        try {
            host.call("startLogin", "{}");
            signIn(email, PW);
            host.run(500);
            assertTrue(((TextView) host.find("info_tv")).getText().toString().endsWith(email));
            assertFalse(got(2));
            host.type("code_item", sendCode(email));
            host.tap("submit_tv");
            assertEquals(email, host.await(2, 5000).getString("email"));
        } finally {
            APJLocalUtil.saveGlobalString(APJLocalUtil.DID_Key, did);
        }
    }

    // J08: startLogin with a stored session logs in without the login screen
    @Test
    public void autoLogin() throws Exception {
        init();
        String userId = guest().getString("userId");
        host = host.restarted();
        init();
        host.call("startLogin", "{}");
        assertEquals(userId, host.await(2, 5000).getString("userId"));
        assertFalse(shown("sign_in_tv"));
    }

    // J16: logout reports LogoutSuccess and forgets the user
    @Test
    public void logout() throws Exception {
        init();
        guest();
        host.call("logout", "{}");
        host.await(4, 3000);
        assertEquals("{}", host.call("getCurrentUser", "{}"));
    }

    // J17: getCurrentUser is empty before login and the logged-in user's map after
    @Test
    public void currentUser() throws Exception {
        init();
        assertEquals("{}", host.call("getCurrentUser", "{}"));
        JSONObject login = guest();
        assertEquals(login.toString(), new JSONObject(host.call("getCurrentUser", "{}")).toString());
    }
}
