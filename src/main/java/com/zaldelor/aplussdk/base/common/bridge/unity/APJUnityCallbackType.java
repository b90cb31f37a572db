/*
 * Lists the numeric event codes that the Unity callback holder writes into the type field of each
 * message. These explicit numbers, not the names or the declaration order, are what is sent, so
 * changing one changes what receivers get.
 */
package com.zaldelor.aplussdk.base.common.bridge.unity;

public enum APJUnityCallbackType {
    InitSuccess(0),
    InitFail(1),
    LoginSuccess(2),
    LoginFail(3),
    LogoutSuccess(4),
    DeleteSuccess(5),
    PaymentSuccess(6),
    PaymentFail(7),
    QuerySuccess(8),
    QueryFail(9),
    ReceiveNotifyToken(10),
    AFDeepLinkValue(11),
    ShareCallback(12),
    BindApjAccountSuccess(13),
    IDFAStringSuccess(14),
    UserTypeSuccess(15),
    SyncRoleResult(16),
    ApjEmailRegisterSuccess(17),
    ApjGoogleAdClicked(18),
    ApjGoogleAdDismissed(19),
    ApjCheckBirthday(20),
    ApjSetBirthday(21),
    ApjGoogleAdLoaded(22),
    ApjBindThirdPlatform(23),
    ApjUnBindThirdPlatform(24),
    ;

    private int value;

    APJUnityCallbackType(int i) {
        value = i;
    }


    public int getValue() {
        return value;
    }
}
