package com.zaldelor.aplussdk.base.common;

/**
 * 验证码用途，getCodeType() 作为 "codeType" 发送。TokenCode 走带 token 的接口，不发送 codeType。
 */
public enum APJSendCodeType {
    RegisterCode(1),//注册
    ForgotPasswordCode(2),//找回密码
    NewEmailCode(3),//绑定新邮箱
    TokenCode(4);//用当前 token 发送（新设备校验等）

    private final int codeType;

    APJSendCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getCodeType() {
        return codeType;
    }
}
