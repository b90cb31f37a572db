package com.zaldelor.aplussdk.base.common.bridge;

/**
 * Implemented on the Unity side. Receives every SDK event as {"type": int, "json": "<payload>"}.
 */
public interface APJBridgeCallback {
    void onResult(String json);
}
