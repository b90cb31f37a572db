package com.zaldelor.aplussdk.base.network.wrapper;

import com.zaldelor.aplussdk.base.common.APJUserModel;

/**
 * Result of an account request that returns a user.
 */
public interface APJAccountListener {
    void onSuccess(APJUserModel user);

    void onFail(int code, String msg);
}
