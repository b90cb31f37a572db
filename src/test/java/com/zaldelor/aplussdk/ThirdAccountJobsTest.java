package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.ThirdAccountSteps.answerGoogle;
import static com.zaldelor.aplussdk.ThirdAccountSteps.emailLogin;
import static com.zaldelor.aplussdk.ThirdAccountSteps.openInWeb;
import static com.zaldelor.aplussdk.ThirdAccountSteps.sendCode;
import static com.zaldelor.aplussdk.ThirdAccountSteps.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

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
    public void start() throws Exception {
        host = ThirdAccountSteps.start();
    }

    private JSONObject guestLogin() {
        host.call("startLogin", "{}");
        host.tap("guest_img");
        return host.await(2, 5000);
    }

    private static Map<String, Object> account(String userId) {
        return UnityHost.server().accounts().stream().filter(a -> a.get("userId").equals(userId)).findFirst().get();
    }

    private List<Integer> endTypes() {
        return host.callbacks.stream().map(c -> c.optInt("type")).filter(t -> t == 4 || t == 5).collect(Collectors.toList());
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private String accountCall(Consumer<APJAccountListener> call) {
        String[] got = new String[1];
        call.accept(new APJAccountListener() {
            public void onSuccess(APJUserModel user) {
                got[0] = user.getUserEmail();
            }

            public void onFail(int code, String msg) {
                got[0] = "fail " + code;
            }
        });
        return ThirdAccountSteps.until(host, () -> got[0]);
    }

    // J09: login screen, Google icon, the chooser answers with an account -> LoginSuccess, login type Google
    @Test
    public void googleLogin() throws Exception {
        host.call("startLogin", "{}");
        host.tap("google_img");
        answerGoogle(host, unique("g"));
        JSONObject user = host.await(2, 5000);
        assertEquals(2, user.getInt("currentLoginType"));
        assertEquals("2", user.getString("boundProviders"));
    }

    // J10: login screen, Apple icon -> Apple web screen; the success redirect -> LoginSuccess, login type Apple
    @Test
    public void appleLogin() throws Exception {
        host.call("startLogin", "{}");
        host.tap("apple_img");
        openInWeb(host, "http://127.0.0.1:18080/api/user/v3/apple_web_login_success?apple_user_id=" + unique("a"));
        JSONObject user = host.await(2, 5000);
        assertEquals(1, user.getInt("currentLoginType"));
        assertEquals("1", user.getString("boundProviders"));
    }

    // J11: CR login screen -> browser -> crcrapjdemo://auth?code=... -> token exchange -> LoginSuccess, login type CR
    @Test
    public void crLogin() throws Exception {
        UnityHost.config("isCR", true);
        host.call("startLogin", "{}");
        host.tap("cr_layout");
        String crUser = unique("cr");
        host.open("crcrapjdemo://auth?code=" + UnityHost.server().crAuthorizationCode(crUser));
        JSONObject user = host.await(2, 5000);
        assertEquals(5, user.getInt("currentLoginType"));
        assertEquals(crUser, user.getString("crUserId"));
    }

    // J12: not logged in -> login screen; guest -> third center; CR config -> CR center (e-mail account: see J13)
    @Test
    public void accountCenter() throws Exception {
        host.call("openAccountCenter", "{}");
        host.tap("guest_img");
        host.await(2, 5000);
        host.call("openAccountCenter", "{}");
        assertTrue(text("third_tv").contains("GUEST"));
        host.tap("close_img");
        UnityHost.config("isCR", true);
        host.call("openAccountCenter", "{}");
        host.find("cr_view");
    }

    // J13 (and J12's e-mail branch): link-third center's Google cell binds (23, Linked), then unbinds (24, Link)
    @Test
    public void bindAndUnbindGoogle() throws Exception {
        String userId = emailLogin(host, unique("j13") + "@example.com").getString("userId");
        String googleId = unique("g");
        host.call("openAccountCenter", "{}");
        host.tap("googleCell");
        answerGoogle(host, googleId);
        assertEquals(2, host.await(23, 5000).getInt("bindType"));
        assertEquals("Linked", text("link_tv"));
        assertEquals("2", account(userId).get("boundProviders"));
        host.tap("googleCell");
        answerGoogle(host, googleId);
        assertEquals(2, host.await(24, 5000).getInt("unBindType"));
        assertEquals("Link", text("link_tv"));
        assertEquals("", account(userId).get("boundProviders"));
    }

    // J14: guest -> third center -> link screen: code + passwords -> BindApjAccountSuccess; now an e-mail account
    @Test
    public void linkEmailAccount() throws Exception {
        String userId = guestLogin().getString("userId");
        String email = unique("j14") + "@example.com";
        host.call("openAccountCenter", "{}");
        host.tap("submit_tv");
        host.type("email_item", email);
        host.tap("Send Code");
        host.type("code_item", ThirdAccountSteps.until(host, () -> UnityHost.server().lastCode(email)));
        host.type("password_item", ThirdAccountSteps.PASSWORD);
        host.type("password_item_again", ThirdAccountSteps.PASSWORD);
        host.tap("submit_tv");
        assertEquals(email, host.await(13, 5000).getString("email"));
        assertEquals(1, account(userId).get("accountType"));
        assertEquals(email, account(userId).get("userEmail"));
        assertEquals(1, new JSONObject(host.call("getCurrentUser", "{}")).getInt("accountType"));
    }

    // J15: account center -> delete -> two confirmations -> LogoutSuccess then DeleteSuccess; the server forgets the account
    @Test
    public void deleteAccount() throws Exception {
        String userId = guestLogin().getString("userId");
        host.call("openAccountCenter", "{}");
        host.tap("delete_account_tv");
        host.tap("confirm_bt");
        host.tap("confirm_bt");
        for (int i = 0; i < 25 && !endTypes().contains(5); i++) {
            host.run(200);
        }
        assertEquals(List.of(4, 5), endTypes());
        assertEquals(true, account(userId).get("deleted"));
    }

    // J42: resetPassword / resetEmail with the server's codes; OpenCrUrl's web page and its success URL log in as CR
    @Test
    public void accountCallsWithoutScreen() throws Exception {
        String email = unique("j42") + "@example.com", newEmail = unique("j42n") + "@example.com";
        String userId = emailLogin(host, email).getString("userId");
        sendCode(host, APJSendCodeType.TokenCode, "");
        String code = UnityHost.server().lastCode(email);
        assertEquals(email, accountCall(l -> APJHttp.resetPassword(code, "xyz12345", l)));
        sendCode(host, APJSendCodeType.TokenCode, "");
        sendCode(host, APJSendCodeType.NewEmailCode, newEmail);
        String oldCode = UnityHost.server().lastCode(email), newCode = UnityHost.server().lastCode(newEmail);
        assertEquals(newEmail, accountCall(l -> APJHttp.resetEmail(oldCode, newEmail, newCode, l)));
        assertEquals(newEmail, account(userId).get("userEmail"));
        APJHttp.OpenCrUrl(LoginOrBindType.Login);
        host.run(500);
        openInWeb(host, UnityHost.server().crWebLoginSuccessUrl(unique("crw"), "login"));
        assertEquals(5, host.await(2, 5000).getInt("currentLoginType"));
    }
}
