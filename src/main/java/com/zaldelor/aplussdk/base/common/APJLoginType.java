/*
 * Enumerates login types, each with a numeric code and a display name, and maps a code given as an
 * int or a decimal string back to its constant, falling back to Guest.
 */
package com.zaldelor.aplussdk.base.common;

/**
 * @description 登录类型枚举
 */
public enum APJLoginType {
    APJ(10,"APlus"),
    Apple(1,"Apple"),
    Google(2,"Google"),
    Crunchyroll(5,"Crunchyroll"),
    Steam(6, "Steam"),
    Epic(7, "Epic"),
    Guest(0,"GUEST"),
    Third(99, "Third"); // third 用于第三方渠道登录

    public static APJLoginType getType(int value) {
        for (APJLoginType item : APJLoginType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return Guest;
    }

    /**
     * Matches against the decimal code, not the name: "5" gives Crunchyroll, while "Crunchyroll"
     * or null gives Guest.
     */
    public static APJLoginType getType(String value) {
        for (APJLoginType item : APJLoginType.values()) {
            if (item.getValueString().equals(value)) {
                return item;
            }
        }
        return Guest;
    }

    APJLoginType(int value,String name){
        this.value=value;
        this.name=name;
    }

    private int value;
    private String name;

    public int getValue() {
        return value;
    }

    public String getValueString() {
        return value+"";
    }

    /**
     * The setters change the shared enum constant for the whole process, and both getType lookups
     * then match the new code.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
