package com.zaldelor.aplussdk.base.network.wrapper;

/**
 * Result of uploading a purchase or a recovered order.
 */
public interface APJUploadPurchaseListener {
    void onSuccess(String productId, String apjOrderId, String cpOrderId);

    void onFail(String apjOrderId, int code, String msg);
}
