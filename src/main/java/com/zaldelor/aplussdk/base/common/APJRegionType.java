package com.zaldelor.aplussdk.base.common;

/**
 * 地区，来自配置中的 "region"，默认 EUR。
 */
public enum APJRegionType {
    EUR;

    /**
     * Matches the name ignoring case. Null, empty or unknown text gives EUR.
     */
    public static APJRegionType getType(String region) {
        for (APJRegionType item : APJRegionType.values()) {
            if (item.name().equalsIgnoreCase(region)) {
                return item;
            }
        }
        return EUR;
    }
}
