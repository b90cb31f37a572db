package com.zaldelor.aplussdk.base.common;

/**
 * One-value result callback.
 */
public interface Callback<T> {
    void callback(T value);
}
