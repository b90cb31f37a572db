package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;

import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJUserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJUserModelTest {

    private static APJLoginType loginType(int accountType, String boundProviders) throws Exception {
        return new APJUserModel(new JSONObject().put("accountType", accountType).put("boundProviders", boundProviders)).getCurrentLoginType();
    }

    // One provider or none: by account type, a third account by its provider; several: the stored login type (default Guest)
    @Test
    public void currentLoginTypeFromBoundProviders() throws Exception {
        assertEquals(APJLoginType.Guest, loginType(0, "2"));
        assertEquals(APJLoginType.APJ, loginType(1, "2"));
        assertEquals(APJLoginType.Apple, loginType(2, "1"));
        assertEquals(APJLoginType.Google, loginType(2, "2"));
        assertEquals(APJLoginType.Crunchyroll, loginType(2, "5"));
        assertEquals(APJLoginType.Guest, loginType(2, "6"));
        APJLocalUtil.saveGlobalString("Current_Login_Type_Key", "5");
        assertEquals(APJLoginType.Crunchyroll, loginType(1, "1,5"));
        APJLocalUtil.saveGlobalString("Current_Login_Type_Key", "");
        assertEquals(APJLoginType.Guest, loginType(2, "1,2"));
    }
}
