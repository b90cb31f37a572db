package com.zaldelor.aplussdk.base.network.wrapper;

/**
 * Buttons of a confirm dialog with a cancel button. It keeps two methods so that a lambda passed
 * to APJConfirmDialog.show always means the confirm-only APJConfirmListener.
 */
public interface APJConfirmAndCancelListener {
    void onConfirmTap();

    void onCancelTap();
}
