package com.zaldelor.aplussdk.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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
        APJLocalUtil.saveGlobalString("Local_User_Key", "{\"userId\":\"old\"}");
        JSONObject user = new JSONObject("{\"userId\":\"7\",\"accessToken\":\"tok7\",\"userEmail\":\"u7@test.dev\",\"accountType\":1,"
                + "\"userStatus\":1,\"isNeedRelogin\":0,\"isNeedVerifyCode\":0}");
        JSONObject changes = new JSONObject(flags);
        for (java.util.Iterator<String> k = changes.keys(); k.hasNext(); ) {
            String key = k.next();
            user.put(key, changes.get(key));
        }
        new APJUserModel(user).saveToLocalAndCallback(APJSaveType.EmailLogin, APJCloseType.CloseAll, true);
        host.run(600);
        assertFalse(APJUserModel.isLogin());
        assertFalse(host.callbacks.toString().contains("\"type\":2"));
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    // saveToLocalAndCallback: suspended beats relogin and verify code; each clears the user and reports no login
    @Test
    public void refusedLogins() throws Exception {
        host = new UnityHost(s -> {});
        APJLocalUtil.saveGlobalString(APJLocalUtil.Protocol_Show_Key, "true");
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.await(0, 5000);

        save("{\"userStatus\":2,\"isNeedRelogin\":1,\"isNeedVerifyCode\":1}");
        assertEquals(APJLanguageUtil.getString("account_suspend"), text("title_tv"));
        assertEquals("", APJUserModel.accessToken());
        host.tap("confirm_bt");

        save("{\"isNeedRelogin\":1,\"isNeedVerifyCode\":1}");
        host.find("sign_in_tv");
        assertEquals("", APJUserModel.accessToken());
        APJBaseFragment.closeAll();

        save("{\"isNeedVerifyCode\":1}");
        assertTrue(text("info_tv").endsWith("u7@test.dev"));
        assertEquals("tok7", APJUserModel.accessToken());
        APJBaseFragment.closeAll();
    }
}
