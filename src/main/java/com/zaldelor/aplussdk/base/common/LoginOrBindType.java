/*
 * Names the three account operations (login, bind and unbind), each paired with a lowercase string
 * value.
 */
package com.zaldelor.aplussdk.base.common;

public enum LoginOrBindType {
    Login("login"),
    Bind("bind"),
    UnBind("unbind");
    
    private String value;

    LoginOrBindType(String value) {
        this.value = value;
    }

    /**
     * A null or unknown string falls back to Login. setValue changes the shared constant, and that
     * changes what this lookup matches from then on.
     */
    public static LoginOrBindType getType(String value) {
        LoginOrBindType[] enums = values();
        for (LoginOrBindType type : enums){
            if (type.value.equals(value)) return type;
        }
        return Login;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
