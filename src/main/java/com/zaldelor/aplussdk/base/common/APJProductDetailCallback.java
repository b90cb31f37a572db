/*
 * Single-method callback that hands a billing-library ProductDetails to onSuccess.
 */
package com.zaldelor.aplussdk.base.common;

import com.android.billingclient.api.ProductDetails;

public interface APJProductDetailCallback {
    void onSuccess(ProductDetails details);
}
