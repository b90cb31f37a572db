/*
 * Central table of server locations for the SDK: base hosts, getHost() to choose one, getDomain()
 * to strip its scheme, and many constants that are relative API paths starting with a slash,
 * absolute URLs on other hosts, or String.format templates. Many paths have a twin suffixed _CR
 * that uses different user and payment path prefixes. getHost() reads the SDK init parameters
 * through APJHttp on every call, so its result follows whatever parameters are current instead of
 * being cached. The non-final constants are public and mutable, so any code can reassign them at
 * runtime and later reads will see the new value.
 */
package com.zaldelor.aplussdk.base.network;

import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/** @noinspection WeakerAccess*/
public class APJUrls {

    //Host definition.
    //Staging
    private static final String Test_Host = "https://sdk-staging.studio.example";
    //Release
    public static final String APJ_Host = "https://sdk-production.studio.example";
    public static final String BPSR_Host = "https://sdk-production.client-game.example";
    public static final String CR_Host = "https://cr-sdk-production.studio.example";

    /**
     * In release mode a non-empty SDK URL from the init parameters wins, then CR_Host if
     * APJInitParam.isCR() is true, then APJ_Host. In non-release mode the result is always
     * Test_Host, even when an SDK URL was supplied.
     */
    public static String getHost() {
        APJInitParam initParam = APJHttp.getSdkParam();
        if (initParam.isRelease()) {
            if (!APJStringUtil.isEmpty(initParam.getSdkUrl())) return initParam.getSdkUrl();
            if (APJInitParam.isCR()) return CR_Host;
            return APJ_Host;
        }
        return Test_Host;
    }

    public static String getDomain() {
        return getHost().replace("https://", "");
    }

    /**
     * This template has three %s slots for String.format. The first slot sits before the path, so
     * the caller supplies whatever goes in front of it instead of a fixed host.
     */
    public static String AppleRedirectUrl = "%s/api/user/v3/apple_web_login_callback/app_key/%s/app_channel_key/%s";
    public static String CheckPayLimit_JP = "/api/payment/v3/check_payment_limit";
    public static String CreateOrder = "/api/payment/v3/create_apj_order";
    public static String CreateOrder_TuiJian = "/api/payment/v3/create_gp_recommendations_order";
    public static String PaySuccess = "/api/payment/v3/update_android_order";
    public static String SubsPaySuccess = "/api/payment/v3/update_android_order_subs";
    public static String PayFail = "/api/payment/v3/order_pay_failed";

    public static String CheckBirthdaySet_JP = "/api/user/v3/check_birthday";
    public static String SetBirthday_JP = "/api/user/v3/set_birthday";
    public static String GetCRLoginUrl = "/api/user/v1/luanch_cr_login";
    public static String BindThird = "/api/user/v3/bind-provider";
    public static String UnBindThird = "/api/user/v3/unbind-provider";
    public static String LinkAPJAccount = "/api/user/v3/upgrade_to_apj_account";
    public static String ThirdLogin = "/api/user/v3/security_sns_login";
    public static String SyncRoleInfo = "/api/user/v3/sync_game_role";
    public static String DeleteAccount = "/api/user/v3/delete_game_account";
    public static String APJTokenAutoLogin = "/api/user/v3/account_login";
    public static String APlusGuestLogin = "/api/user/v3/security_guest_login";
    public static final String APlusGetVerifyCode = "/api/user/v3/passport_verify_code";
    public static final String APlusLogin = "/api/user/v3/security_passport_login";
    public static final String APlusRegister = "/api/user/v3/security_passport_register";
    public static final String APlusGetVerifyCodeWithToken = "/api/user/v3/get_verify_code_with_token";
    public static final String APlusUpdatePwd = "/api/user/v3/passport_forget_password";
    public static final String CheckNewDevice = "/api/user/v3/confirm_verify_code";
    public static final String ResetEmail = "/api/user/v3/reset_email";
    public static final String ResetPwd = "/api/user/v3/passport_reset_password";

    public static final String APJInit = "/api/user/v1/sdk_init";
    /**
     * This is an absolute URL on its own host, so it is not affected by getHost() or the release
     * flag.
     */
    public static String IpUrl_AM = "https://am-web-api.publisher.example/api/public/geoip";

    //CR - sonyuser/sonypayment paths
    public static String BindThird_CR = "/api/sonyuser/v3/bind-provider";
    /**
     * The _CR paths cannot all be made by swapping prefixes. For example, ThirdLogin ends in
     * security_sns_login but ThirdLogin_CR ends in sns_login, and the guest login paths differ the
     * same way.
     */
    public static String UnBindThird_CR = "/api/sonyuser/v3/unbind-provider";
    public static String ThirdLogin_CR = "/api/sonyuser/v3/sns_login";
    public static String SyncRoleInfo_CR = "/api/sonyuser/v3/sync_game_role";
    public static String DeleteAccount_CR = "/api/sonyuser/v3/delete_game_account";
    public static String APJTokenAutoLogin_CR = "/api/sonyuser/v3/account_login";
    public static String APlusGuestLogin_CR = "/api/sonyuser/v3/guest_login";

    public static String SetBirthday_CR = "/api/sonyuser/v3/set_birthday";
    public static String CheckBirthdaySet_CR = "/api/sonyuser/v3/check_birthday";
    public static String CreateOrder_CR = "/api/sonypayment/v3/create_apj_order";
    public static String CreateOrder_TuiJian_CR = "/api/sonypayment/v3/create_gp_recommendations_order";
    public static String PaySuccess_CR = "/api/sonypayment/v3/update_android_order";
    public static String SubsPaySuccess_CR = "/api/sonypayment/v3/update_android_order_subs";
    public static String PayFail_CR = "/api/sonypayment/v3/order_pay_failed";
    public static String CheckPaypalResult_CR = "/api/sonypayment/v1/query_native_pc_order";
    public static String CreatePaypalOrder_CR = "/api/sonypayment/v1/launch_native_pc_flow";
    public static String GetCRLoginUrl_CR = "/api/sonyuser/v1/luanch_cr_login";

    public static final String APJInit_CR = "/api/sonyuser/v1/sdk_init";

    /**
     * This has the same three-slot template shape as AppleRedirectUrl, but under the CR user
     * prefix.
     */
    public static String AppleRedirectUrl_CR = "%s/api/sonyuser/v3/apple_web_login_callback/app_key/%s/app_channel_key/%s";
    /**
     * This and the next URL are absolute and on a separate host, so getHost() and the release flag
     * never change them.
     */
    public static String CrVipNotifyUrl_CR = "https://beta-api.elbenia.com/partners/v2/google-play/verify-purchase";
    public static String CRRefreshTokenUrl_CR = "https://beta-api.elbenia.com/auth/v1/token";
}
