package com.zaldelor.aplussdk.base.common;

/**
 * 登录或绑定保存成功后对 SDK 弹窗的处理。
 */
public enum APJCloseType {
    None,//不关闭
    Back,//返回上一级
    CloseAll,//全部关闭
}
