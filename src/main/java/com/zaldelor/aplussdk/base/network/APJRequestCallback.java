package com.zaldelor.aplussdk.base.network;

/**
 * Completion of a POST request, delivered on the main thread.
 */
public interface APJRequestCallback {
    void onSuccess(APJResponseModel model);

    void onFail(APJErrorModel error);
}
