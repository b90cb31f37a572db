/*
 * Exercises APJUserModel on a host from JobSteps.start. The save helper stores a base logged-in
 * user altered by per-case flags and checks that no login results; each case then checks which
 * screen opened and whether the access token survived. getCurrentLoginType is tested on bare JSON
 * models, with the stored Current_Login_Type_Key set between cases.
 */
package com.zaldelor.aplussdk.base.common;

import static com.zaldelor.aplussdk.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldelor.aplussdk.JobSteps;
import com.zaldelor.aplussdk.UnityHost;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.ui.APJBaseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJUserModelTest {
    private UnityHost host;

    private void save(String flags) throws Exception {
        // A prior user is stored first, so the isLogin() check afterwards runs against existing
        // local data.
        APJLocalUtil.saveGlobalString("Local_User_Key", "{\"userId\":\"old\"}");
        JSONObject user = new JSONObject("{\"userId\":\"7\",\"accessToken\":\"tok7\",\"userEmail\":\"u7@test.dev\",\"accountType\":1,"
                + "\"userStatus\":1,\"isNeedRelogin\":0,\"isNeedVerifyCode\":0}");
        JSONObject changes = new JSONObject(flags);
        // Each flag given overwrites the matching field of the base user; fields not named keep
        // their base values.
        for (java.util.Iterator<String> k = changes.keys(); k.hasNext(); ) {
            String key = k.next();
            user.put(key, changes.get(key));
        }
        new APJUserModel(user).saveToLocalAndCallback(APJSaveType.EmailLogin, APJCloseType.CloseAll, true);
        host.run(600);
        assertFalse(APJUserModel.isLogin());
        assertFalse(JobSteps.got(host, 2));
    }

    // saveToLocalAndCallback: suspended beats relogin and verify code; each clears the user and reports no login
    @Test
    public void refusedLogins() throws Exception {
        host = JobSteps.start();
        // With all three flags set, the suspended dialog is the one shown, and the access token is
        // emptied.
        save("{\"userStatus\":2,\"isNeedRelogin\":1,\"isNeedVerifyCode\":1}");
        assertEquals(APJLanguageUtil.getString("account_suspend"), text(host, "title_tv"));
        assertEquals("", APJUserModel.accessToken());
        // The dialog is dismissed here, and later cases use closeAll, so the next save's screen is
        // the one looked up.
        host.tap("confirm_bt");

        save("{\"isNeedRelogin\":1,\"isNeedVerifyCode\":1}");
        host.find("sign_in_tv");
        assertEquals("", APJUserModel.accessToken());
        APJBaseFragment.closeAll();

        // Verify code alone opens a screen ending with the user's e-mail and, unlike the two cases
        // above, keeps the access token.
        save("{\"isNeedVerifyCode\":1}");
        assertTrue(text(host, "info_tv").endsWith("u7@test.dev"));
        assertEquals("tok7", APJUserModel.accessToken());
        APJBaseFragment.closeAll();
    }

    private static APJLoginType loginType(int accountType, String boundProviders) throws Exception {
        return new APJUserModel(new JSONObject().put("accountType", accountType).put("boundProviders", boundProviders)).getCurrentLoginType();
    }

    // getCurrentLoginType: one provider or none: by account type, a third account by its provider; several: the stored login type (default Guest)
    @Test
    public void currentLoginTypeFromBoundProviders() throws Exception {
        assertEquals(APJLoginType.Guest, loginType(0, "2"));
        assertEquals(APJLoginType.APJ, loginType(1, "2"));
        assertEquals(APJLoginType.Apple, loginType(2, "1"));
        assertEquals(APJLoginType.Google, loginType(2, "2"));
        assertEquals(APJLoginType.Crunchyroll, loginType(2, "5"));
        // An account type 2 whose single provider is not one of the mapped ones falls back to
        // Guest.
        assertEquals(APJLoginType.Guest, loginType(2, "6"));
        APJLocalUtil.saveGlobalString("Current_Login_Type_Key", "5");
        // With two providers the stored type wins over account type 1.
        assertEquals(APJLoginType.Crunchyroll, loginType(1, "1,5"));
        APJLocalUtil.saveGlobalString("Current_Login_Type_Key", "");
        assertEquals(APJLoginType.Guest, loginType(2, "1,2"));
    }
}
