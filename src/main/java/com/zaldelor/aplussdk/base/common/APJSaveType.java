package com.zaldelor.aplussdk.base.common;

public enum APJSaveType {
    AutoLogin,//自动登录
    GuestLogin,//游客登录
    ThirdLogin,//第三方登录
    EmailLogin,//邮箱登录
    EmailRegister,//邮箱注册
    EmailReset,//邮箱重置
    PwdReset,//密码重置
    ThirdBind,//第三方绑定
    ThirdUnBind,//第三方解绑
    ConfirmDevice,//校验设备

}
