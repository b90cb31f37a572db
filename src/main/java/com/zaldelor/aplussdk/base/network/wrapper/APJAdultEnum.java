/*
 * A three-state age flag with int values -1, 0 and 1, parsed from a string by fromString.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

public enum APJAdultEnum {
    NotSet(-1),
    NotAdult(0),
    Adult(1);

    APJAdultEnum(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Only the exact strings "1" and "0" match; null, "", " 1" or "true" all give NotSet.
     */
    public static APJAdultEnum fromString(String text) {
        if ("1".equals(text)) {
            return APJAdultEnum.Adult;
        } else if ("0".equals(text)) {
            return APJAdultEnum.NotAdult;
        } else {
            return APJAdultEnum.NotSet;
        }
    }
}
