package com.zaldelor.aplussdk.base.network.wrapper;

/**
 * The button of a confirm-only dialog.
 */
public interface APJConfirmListener {
    void onConfirmTap();
}
