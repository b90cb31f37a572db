package com.zaldelor.aplussdk.base.common;

/**
 * No-argument callback, used for work handed to the main thread, a worker thread or a delay.
 */
public interface VCallback {
    void callback();
}
