/*
 * Walks the SDK's login, binding, account-center and account-upkeep flows the way a user does: it
 * taps views by R.id name, types into fields and answers the account chooser. It then checks both
 * the bridge callbacks and the stub server's account records. setUp starts each test from
 * JobSteps.start, and because the server lives across tests, e-mails and third-party ids come from
 * unique or JobSteps.email. account reads a server record, and endTypes filters callbacks of types
 * 4 and 5. accountCall and sendCode wrap APJHttp listener calls so that a test can wait on their
 * outcome with until.
 */
package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.JobSteps.PASSWORD;
import static com.zaldelor.aplussdk.JobSteps.googleAccount;
import static com.zaldelor.aplussdk.JobSteps.guest;
import static com.zaldelor.aplussdk.JobSteps.register;
import static com.zaldelor.aplussdk.JobSteps.text;
import static com.zaldelor.aplussdk.JobSteps.unique;
import static com.zaldelor.aplussdk.JobSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSendCodeListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ThirdAccountJobsTest {
    private UnityHost host;

    @Before
    public void start() {
        host = JobSteps.start();
    }

    /**
     * get throws when the server has no account with this id, which fails the test.
     */
    private static Map<String, Object> account(String userId) {
        return UnityHost.server().accounts().stream().filter(a -> a.get("userId").equals(userId)).findFirst().get();
    }

    private List<Integer> endTypes() {
        // Keeps types 4 and 5 in arrival order so a test can check their sequence; optInt gives 0
        // for a callback without a type, and a callback that await took out no longer appears.
        return host.callbacks.stream().map(c -> c.optInt("type")).filter(t -> t == 4 || t == 5).collect(Collectors.toList());
    }

    private String accountCall(Consumer<APJAccountListener> call) {
        // The listener writes into a one-element array, and until polls it until it is set: the
        // user's e-mail on success, or "fail " followed by the code.
        String[] got = new String[1];
        call.accept(new APJAccountListener() {
            public void onSuccess(APJUserModel user) {
                got[0] = user.getUserEmail();
            }

            public void onFail(int code, String msg) {
                got[0] = "fail " + code;
            }
        });
        return until(host, () -> got[0]);
    }

    private void sendCode(APJSendCodeType type, String email) {
        String[] sent = new String[1];
        APJHttp.sendVerifyCode(type, email, new APJSendCodeListener() {
            public void onSuccess() {
                sent[0] = "sent";
            }

            public void onFail(int code, String msg) {
                sent[0] = "fail " + code;
            }
        });
        // A failure code shows up in the assertion message as the differing value.
        assertEquals("sent", until(host, () -> sent[0]));
    }

    // login screen, Google icon, the chooser answers with an account -> LoginSuccess, login type Google
    @Test
    public void googleLogin() throws Exception {
        host.call("startLogin", "{}");
        host.tap("google_img");
        // The Google icon starts an activity for a result, which answer fills with a chooser
        // result for a fresh account.
        host.answer(Activity.RESULT_OK, googleAccount(unique("g")));
        JSONObject user = host.await(2, 5000);
        // Google login gives login type 2, and boundProviders holds the same number as a string.
        assertEquals(2, user.getInt("currentLoginType"));
        assertEquals("2", user.getString("boundProviders"));
    }

    // login screen, Apple icon -> Apple web screen; the success redirect -> LoginSuccess, login type Apple; the
    // same address on another host logs nobody in
    @Test
    public void appleLogin() throws Exception {
        host.call("startLogin", "{}");
        host.tap("apple_img");
        // The success path on a foreign host must log nobody in: after a second there is still no
        // type 2 callback.
        host.open("https://other.example/api/user/v3/apple_web_login_success?apple_user_id=" + unique("a"));
        host.run(1000);
        assertFalse(JobSteps.got(host, 2));
        // The same path on the stub server's address completes the Apple login with type 1.
        host.open("http://127.0.0.1:18080/api/user/v3/apple_web_login_success?apple_user_id=" + unique("a"));
        JSONObject user = host.await(2, 5000);
        assertEquals(1, user.getInt("currentLoginType"));
        assertEquals("1", user.getString("boundProviders"));
    }

    // CR login screen -> browser -> crcrapjdemo://auth?code=... -> token exchange -> LoginSuccess, login type CR
    @Test
    public void crLogin() throws Exception {
        // isCR is set before startLogin so that the login screen offers cr_layout.
        UnityHost.config("isCR", true);
        host.call("startLogin", "{}");
        host.tap("cr_layout");
        String crUser = unique("cr");
        // The custom scheme is not http, so open resolves the app activity that declares it and
        // launches that activity with the code the server issued for crUser.
        host.open("crcrapjdemo://auth?code=" + UnityHost.server().crAuthorizationCode(crUser));
        JSONObject user = host.await(2, 5000);
        assertEquals(5, user.getInt("currentLoginType"));
        assertEquals(crUser, user.getString("crUserId"));
    }

    // not logged in -> login screen; guest -> third center; CR config -> CR center (e-mail account: the next test)
    @Test
    public void accountCenter() throws Exception {
        host.call("openAccountCenter", "{}");
        host.tap("guest_img");
        // This await also takes the login callback off the list.
        host.await(2, 5000);
        host.call("openAccountCenter", "{}");
        // Once logged in, the second open shows the third-party center, where third_tv names the
        // account as GUEST.
        assertTrue(text(host, "third_tv").contains("GUEST"));
        host.tap("close_img");
        UnityHost.config("isCR", true);
        host.call("openAccountCenter", "{}");
        JobSteps.view(host, "cr_view", true);
    }

    // link-third center's Google cell binds (23, Linked), then unbinds (24, Link)
    @Test
    public void bindAndUnbindGoogle() throws Exception {
        String userId = register(host, JobSteps.email()).getString("userId");
        String googleId = unique("g");
        host.call("openAccountCenter", "{}");
        host.tap("googleCell");
        // The same Google id answers both the bind chooser and the unbind chooser.
        host.answer(Activity.RESULT_OK, googleAccount(googleId));
        assertEquals(2, host.await(23, 5000).getInt("bindType"));
        assertEquals("Linked", text(host, "link_tv"));
        // The server's boundProviders goes from "2" to "" after the unbind below.
        assertEquals("2", account(userId).get("boundProviders"));
        host.tap("googleCell");
        host.answer(Activity.RESULT_OK, googleAccount(googleId));
        assertEquals(2, host.await(24, 5000).getInt("unBindType"));
        assertEquals("Link", text(host, "link_tv"));
        assertEquals("", account(userId).get("boundProviders"));
    }

    // guest -> third center -> link screen: code + passwords -> BindApjAccountSuccess; now an e-mail account
    @Test
    public void linkEmailAccount() throws Exception {
        String userId = guest(host).getString("userId");
        String email = JobSteps.email();
        host.call("openAccountCenter", "{}");
        // The first submit_tv leads to the link screen, and the second one, after the fields are
        // filled, submits the form.
        host.tap("submit_tv");
        host.type("email_item", email);
        host.type("code_item", JobSteps.code(host, email));
        host.type("password_item", PASSWORD);
        host.type("password_item_again", PASSWORD);
        host.tap("submit_tv");
        assertEquals(email, host.await(13, 5000).getString("email"));
        assertEquals(1, account(userId).get("accountType"));
        assertEquals(email, account(userId).get("userEmail"));
        // The SDK's own current user must report accountType 1 as well, matching the server.
        assertEquals(1, new JSONObject(host.call("getCurrentUser", "{}")).getInt("accountType"));
    }

    // account center -> delete -> two confirmations -> LogoutSuccess then DeleteSuccess; the server forgets the account
    @Test
    public void deleteAccount() throws Exception {
        String userId = guest(host).getString("userId");
        host.call("openAccountCenter", "{}");
        host.tap("delete_account_tv");
        // The first delete screen is left open and the activity is recreated; recreate closes the
        // old activity's windows, so the flow starts again on the new activity.
        host.recreate();
        host.call("openAccountCenter", "{}");
        host.tap("delete_account_tv");
        host.tap("confirm_bt");
        host.tap("confirm_bt");
        // until waits for type 5, after which the filtered list must be exactly [4, 5], the logout
        // before the delete.
        assertEquals(List.of(4, 5), until(host, () -> endTypes().contains(5) ? endTypes() : null));
        assertEquals(true, account(userId).get("deleted"));
    }

    // resetPassword / resetEmail with the server's codes; OpenCrUrl's web page and its success URL log in as CR
    @Test
    public void accountCallsWithoutScreen() throws Exception {
        String email = JobSteps.email(), newEmail = JobSteps.email();
        String userId = register(host, email).getString("userId");
        // TokenCode with an empty address; the code is then read back from the server under the
        // registered e-mail.
        sendCode(APJSendCodeType.TokenCode, "");
        String code = UnityHost.server().lastCode(email);
        assertEquals(email, accountCall(l -> APJHttp.resetPassword(code, "xyz12345", l)));
        // Changing the e-mail needs a fresh code for the old address and another one for the new
        // address.
        sendCode(APJSendCodeType.TokenCode, "");
        sendCode(APJSendCodeType.NewEmailCode, newEmail);
        String oldCode = UnityHost.server().lastCode(email), newCode = UnityHost.server().lastCode(newEmail);
        assertEquals(newEmail, accountCall(l -> APJHttp.resetEmail(oldCode, newEmail, newCode, l)));
        assertEquals(newEmail, account(userId).get("userEmail"));
        // Opens the CR web login; the web view is found even while it is hidden, and the server's
        // success URL for a new CR user must log in with type 5.
        APJHttp.OpenCrUrl(LoginOrBindType.Login);
        JobSteps.view(host, "webView", false);
        host.open(UnityHost.server().crWebLoginSuccessUrl(unique("crw"), "login"));
        assertEquals(5, host.await(2, 5000).getInt("currentLoginType"));
    }
}
