/*
 * Codes run from -1 to 5; there is no lookup from an int back to a state.
 */
package com.zaldelor.aplussdk.base.common;

/**
 * 网络状态，getValue() 传给游戏。
 */
public enum APJNetworkState {
    NETWORK_UNKNOWN(-1),
    NETWORK_NOT_REACHABLE(0),
    NETWORK_WIFI(1),
    NETWORK_2G(2),
    NETWORK_3G(3),
    NETWORK_4G(4),
    NETWORK_5G(5);

    private final int value;

    APJNetworkState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
