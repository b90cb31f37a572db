package com.zaldelor.aplussdk.base.network.wrapper;

/**
 * Result of creating an order on the server.
 */
public interface APJOrderListener {
    void onSuccess(String apjOrderId, String cpOrderId);

    void onFail(int code, String msg);
}
