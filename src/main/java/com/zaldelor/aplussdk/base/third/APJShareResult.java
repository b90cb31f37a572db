/*
 * Share outcomes as fixed codes 0 to 3; callers read getValue, so the codes do not depend on the
 * order of declaration.
 */
package com.zaldelor.aplussdk.base.third;

/**
 * 分享结果，getValue() 传给游戏。
 */
public enum APJShareResult {
    ShareSuccess(0),
    ShareCancel(1),
    ShareFail(2),
    NativeShareFinish(3);

    private final int value;

    APJShareResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
