/*
 * Converts between the server's integer account type and these constants, with getValue giving the
 * integer back.
 */
package com.zaldelor.aplussdk.base.common;

/**
 * @description 账号类型，服务器字段 "accountType"
 */
public enum APJAccountType {
    Guest(0),//游客
    APJ(1),//邮箱账号
    ThirdAccount(2);//第三方账号

    private final int value;

    APJAccountType(int value) {
        this.value = value;
    }

    /**
     * Scans the constants for a matching value; any unknown code, such as 5, falls back to Guest.
     */
    public static APJAccountType getType(int value) {
        for (APJAccountType item : APJAccountType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return Guest;
    }

    public int getValue() {
        return value;
    }
}
