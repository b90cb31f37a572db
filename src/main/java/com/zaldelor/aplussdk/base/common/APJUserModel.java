/*
 * Wraps a server user JSON object and turns it into the stored login session.
 * saveToLocalAndCallback checks the response in a fixed order: suspended account, forced re-login,
 * new-device verification, and finally success. Only on success are the access token and the whole
 * JSON written to global storage, the host is told through a delayed callback, crash-report ids
 * are set, and fragments are closed. The static accessors read that stored state back; currentUser
 * rebuilds a model from the saved JSON, and clearAllLocalUserInfo wipes it by writing empty
 * strings.
 */
package com.zaldelor.aplussdk.base.common;

import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJBaseFragment;
import com.zaldelor.aplussdk.base.ui.APJConfirmDialog;
import com.zaldelor.aplussdk.base.ui.APJNewDeviceFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

public class APJUserModel {
    private JSONObject dataObj;
    
    /**
     * A null object is only logged. The getters read dataObj directly, so they require a non-null
     * object.
     */
    public APJUserModel(JSONObject obj) {
        this.dataObj = obj;
        if (this.dataObj == null) APJDeviceUtil.print("APJUserModel constructor dataObj is null!");
    }
    
    public void saveToLocalAndCallback(APJSaveType type,APJCloseType closeType,boolean isCallback) {
        if (dataObj == null) {
            APJDeviceUtil.print("APJUserModel saveToLocal() dataObj is null!");
            return;
        }
        // Suspension is checked first: even a response that also asks for re-login or verification
        // shows the suspended dialog and clears the session.
        if (this.isForbidden()){
            APJConfirmDialog.show(APJLanguageUtil.getString("account_suspend"), APJLanguageUtil.getString("account_had_suspended_content"), APJConfirmDialog::dismissDialog);
            clearAllLocalUserInfo();
            return;
        }
        if (this.isNeedRelogin()) {
            APJDeviceUtil.print("APJ SDK isNeedRelogin !");
            APJLoginUtil.showLoginAlert();
            clearAllLocalUserInfo();
            return;
        }
        if (this.isNeedVerifyCode()) {
            // Clears the session but then keeps the access token, so isLogin stays false while the
            // token is still available to the new-device verification screen. The 220 ms delay
            // lets the back navigation finish before that screen is shown.
            clearAllLocalUserInfo();
            this.saveAccessToken();
            APJBaseFragment.back();
            APJDeviceUtil.delay(220, () -> APJNewDeviceFragment.newInstance(getUserEmail()).show());
            return;
        }
        this.processLoginsSuccess(closeType,isCallback);
        APJThirdManager.sdkEvent("login_total", false);
        // After a guest or third-party login, the remembered pre-login email is blanked.
        if (type == APJSaveType.GuestLogin || type == APJSaveType.ThirdLogin) {
            APJLocalUtil.saveGlobalString("Pre_Login_Email_Key", "");
        }
    }

    private void processLoginsSuccess(APJCloseType closeType,boolean isCallback){
        this.saveAccessToken();
        // The JSON must be saved before the callback runs, because currentUser inside it reads
        // this stored value.
        APJLocalUtil.saveGlobalString("Local_User_Key", this.dataObj.toString());
        // Without a registered callback, or when isCallback is false, the success notification,
        // the VIP check, the crash-report keys and the continue-login event are all skipped; only
        // the storage writes and the fragment closing happen.
        if (APJHttp.getSdkCallback() != null && isCallback) {
            APJDeviceUtil.delay(250, () -> {
                APJHttp.getSdkCallback().onApjSDKLoginSuccess(APJUserModel.currentUser());
            });
            APJDeviceUtil.delay(1000,() -> {
                APJSDK.checkUserVIPType();
            });
            String uid = this.getUserId();
            FirebaseCrashlytics.getInstance().setUserId(uid);
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.setCustomKey("apj_open_id", uid);
            firebaseCrashlytics.setCustomKey("apj_install_id", APJDeviceUtil.getPID());
            firebaseCrashlytics.setCustomKey("apj_device_id", APJDeviceUtil.getDID());
            APJThirdManager.processContinueLoginEvent();
        }
        if (closeType == APJCloseType.CloseAll) {
            APJBaseFragment.closeAll();
        }else if (closeType == APJCloseType.Back) {
            APJBaseFragment.back();
        }
    }
    
    public static String userId() {
        APJUserModel model = APJUserModel.currentUser();
        if (model != null) return model.getUserId();
        return "";
    }
    
    public static APJUserModel currentUser() {
        try {
            String json = APJLocalUtil.getGlobalString("Local_User_Key", "");
            if (!APJStringUtil.isEmpty(json)) return new APJUserModel(new JSONObject(json));
            APJDeviceUtil.print("APJUserModel currentUser() Error: local user is null!");
        }catch (Exception e) {
            APJDeviceUtil.print("APJUserModel currentUser() Error:\n " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    
    private void saveAccessToken() {
        APJLocalUtil.saveGlobalString("Local_Access_Token_Key", this.getAccessToken());
    }
    
    public static String accessToken() {
        return APJLocalUtil.getGlobalString("Local_Access_Token_Key", "");
    }
    
    public static boolean isLogin() {
        String json = APJLocalUtil.getGlobalString("Local_User_Key", "");
        return !APJStringUtil.isEmpty(json);
    }
    
    /**
     * Writes "" instead of removing the keys; isLogin, isAdult and isBirthdaySet all treat an
     * empty string as unset.
     */
    public static void clearAllLocalUserInfo() {
        APJLocalUtil.saveGlobalString("Local_User_Key", "");
        APJLocalUtil.saveGlobalString("Local_Access_Token_Key", "");
        APJLocalUtil.saveGlobalString("Is_Adult_Key", "");
        APJLocalUtil.saveGlobalString("Is_Adult_Key_CR", "");
        APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key_CR", "");
        APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key", "");
        APJLocalUtil.saveGlobalString("cr_etp_user_id_key","");
        APJLocalUtil.saveGlobalString("cr_refresh_token_key","");
        APJLocalUtil.saveGlobalString("cr_client_id_key","");
        APJLocalUtil.saveGlobalString("sync_role_id_key","");
    }
    
    public String getCrUserId() {
        return APJLocalUtil.getGlobalString("cr_etp_user_id_key", "");
    }

    public String getUserId() {
        return this.dataObj.optString("userId");
    }

    public String getAccessToken() {
        return this.dataObj.optString("accessToken");
    }
    
    public String getUserEmail() {
        return this.dataObj.optString("userEmail");
    }

    public APJAccountType getAccountType() {
        return APJAccountType.getType(this.dataObj.optInt("accountType"));
    }
    
    public String getBoundProviders() {
        return this.dataObj.optString("boundProviders");
    }
    
    /**
     * Missing fields read as 0 through optInt, and getType decides what that maps to. For
     * third-party accounts the provider codes "1", "2" and "5" map to Apple, Google and
     * Crunchyroll; any other code or account type falls back to Guest.
     */
    public APJLoginType parseSingleType(){
        APJAccountType type = this.getAccountType();
        if (type == APJAccountType.Guest) {
            return APJLoginType.Guest;
        }
        if (type == APJAccountType.APJ) {
            return APJLoginType.APJ;
        }
        if (type == APJAccountType.ThirdAccount) {
            String bt = this.getBoundProviders();
            if ("1".equals(bt)){
                return APJLoginType.Apple;
            }
            if ("2".equals(bt)) {
                return APJLoginType.Google;
            }
            if ("5".equals(bt)) {
                return APJLoginType.Crunchyroll;
            }
        }
        return APJLoginType.Guest;
    }
    
    public APJLoginType getCurrentLoginType() {
        String lts = this.getBoundProviders();
        // An empty or one-character provider list is derived from the account data. A longer list,
        // meaning several bound providers, uses the stored current login type instead, defaulting
        // to "0".
        if (lts != null && lts.length() <= 1) {
            return this.parseSingleType();
        }
        return APJLoginType.getType(APJLocalUtil.getGlobalString("Current_Login_Type_Key", "0"));
    }
    
    private boolean isNeedVerifyCode(){
        return this.dataObj.optInt("isNeedVerifyCode") == 1;
    }
    
    private boolean isNeedRelogin(){
        return this.dataObj.optInt("isNeedRelogin") == 1;
    }
    
    private boolean isForbidden() {
        // A userStatus of 2 marks a suspended account; a missing field reads as 0 and so counts as
        // not suspended.
        return this.dataObj.optInt("userStatus") == 2;
    }
  
    public static boolean isAdult() {
        return !APJStringUtil.isEmpty(APJLocalUtil.getGlobalString("Is_Adult_Key", ""));
    }
    
    public static boolean isBirthdaySet() {
        return !APJStringUtil.isEmpty(APJLocalUtil.getGlobalString("Is_Birthday_Set_Key", ""));
    }
}
