package com.zaldelor.aplussdk.base.network.wrapper;

/**
 * Result of sending a verification code.
 */
public interface APJSendCodeListener {
    void onSuccess();

    void onFail(int code, String msg);
}
