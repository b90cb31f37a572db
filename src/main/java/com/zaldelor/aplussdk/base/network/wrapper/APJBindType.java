/*
 * Each platform has a fixed int code with gaps, so ordinal() differs from it: BindToCRAccount is
 * ordinal 2 but value 5.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

/**
 * 绑定或解绑的第三方平台，getValue() 传给游戏。
 */
public enum APJBindType {
    BindToAppleAccount(1),
    BindToGoogleAccount(2),
    BindToCRAccount(5),
    BindError(-1);

    private final int value;

    APJBindType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
