/*
 * Stores SDK-wide string values in one private SharedPreferences file named apj_sdk_global.
 * Callers pass one of the key constants to getGlobalString or saveGlobalString, and both go
 * through getRealKey, so every stored name carries the same local_key_ prefix.
 */
package com.zaldelor.aplussdk.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * @description 处理存储本地参数的工具类
 */
public class APJLocalUtil {
    /**
     * Each constant is a logical key for getGlobalString and saveGlobalString. The string value,
     * not the constant name, reaches the preferences file (Pre_Use_Cr_Code is stored as
     * Pre_Use_Cr_Code_Key), so changing a value orphans data already saved under it.
     */
    public static final String Pre_Login_Email_Key = "Pre_Login_Email_Key";
    public static final String Is_Adult_Key = "Is_Adult_Key";
    public static final String Is_Adult_Key_CR = "Is_Adult_Key_CR";
    public static final String Is_Birthday_Set_Key = "Is_Birthday_Set_Key";
    public static final String Is_Birthday_Set_Key_CR = "Is_Birthday_Set_Key_CR";
    public static final String Protocol_Show_Key = "Protocol_Show_Key";
    public static final String Pre_Use_Cr_Code = "Pre_Use_Cr_Code_Key";
    public static final String APP_First_Launch_Key = "APP_First_Launch_Key";
    public static final String DID_Key = "DID_Key";
    public static final String PID_Key = "PID_Key";
    public static final String Language_Key = "Language_Key";
    public static final String Local_User_Key = "Local_User_Key";
    public static final String Local_Access_Token_Key = "Local_Access_Token_Key";
    public static final String Payment_Type = "Payment_Type_Key";
    public static final String IpvIndex = "ipv_index";
    public static final String FMC_Notify_Token_Key = "FMC_Notify_Token_Key";
    public static final String FirebaseTopicKey = "FirebaseTopicKey";
    public static final String Android_Id_Key = "Android_Id_Key";
    public static final String Notify_Request_Key = "Notify_Request_Key";
    public static final String Notify_Event_Key = "Notify_Event_Key";
    public static final String AF_Media_Source_Key = "AF_Media_Source_Key";
    public static final String AF_Deep_Link_Value_Key = "AF_Deep_Link_Value_Key";
    public static final String Current_Login_Type = "Current_Login_Type_Key";
    public static final String Cr_login_type = "cr_login_type_Key";
    // 这个存是否手动选择过语言
    public static final String Is_Manual_Language_Key = "Is_Manual_Language_Key";
    public static final String Cr_etp_user_id_key = "cr_etp_user_id_key";
    public static final String Cr_refresh_token_key = "cr_refresh_token_key";

    // 隐私框和用户协议框
    public static final String CR_Term_url_Key = "CR_Term_url_Key";
    public static final String CR_Privacy_url_Key = "CR_Privacy_url_Key";
    // 国家码
    public static final String Country_Code = "Country_Code_Key";

    public static final String CR_client_id_key = "cr_client_id_key";

    // singular深度链接
    public static final String Singular_deeplink_key = "Singular_deeplink_key";

    // BuyAccountInfo信息存储
    public static final String BuyAccountInfo = "BuyAccountInfo";

    // sync_role id key
    public static final String Sync_role_id = "sync_role_id_key";

    // sync_role info key
    public static final String Sync_role_info = "sync_role_info_key";

    /**
     * Created during class initialization from APJDeviceUtil.getApplication(), so the first use of
     * this class needs that call to already return the application. All methods share this one
     * instance.
     */
    private static final SharedPreferences allPreferences = APJDeviceUtil.getApplication().getSharedPreferences("apj_sdk_global", Context.MODE_PRIVATE);

    public static String getGlobalString(String key, String defValue) {
        return allPreferences.getString(getRealKey(key), defValue);
    }

    /**
     * An empty value, per APJStringUtil.isEmpty, deletes the key instead of storing it, so a later
     * getGlobalString returns its defValue. apply() updates memory at once and writes to disk
     * asynchronously.
     */
    public static void saveGlobalString(String key, String value) {
        SharedPreferences.Editor edit = allPreferences.edit();
        if (APJStringUtil.isEmpty(value)) {
            edit.remove(getRealKey(key));
        } else {
            edit.putString(getRealKey(key), value);
        }
        edit.apply();
    }

    /**
     * Prefixes every key; for example, DID_Key is stored as local_key_DID_Key. Reads and writes
     * must both go through here, or they will not see each other's entries.
     */
    private static String getRealKey(String key) {
        return String.format(Locale.CHINA, "local_key_%s", key);
    }
}
