package com.zaldelor.aplussdk.base.ui;

/**
 * Tap on the send-code button of an APJInputItem, passed on to the screen that owns the row.
 */
public interface SendCodeTapListener {
    void sendCodeTaped();
}
