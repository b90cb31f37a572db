package com.zaldelor.aplussdk.base.network;

import com.zaldelor.aplussdk.base.language.APJLanguageUtil;

/**
 * A failed request: an HTTP status, the local request error code, or the server's code and
 * message.
 */
public class APJErrorModel {
    private final int errorCode;
    private final String errorMsg;

    /**
     * The message is the localized text for the code, for example "4001: <text>".
     */
    public APJErrorModel(int code) {
        this(code, APJLanguageUtil.getCodeString(code));
    }

    public APJErrorModel(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
