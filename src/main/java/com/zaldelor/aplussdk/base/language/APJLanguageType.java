package com.zaldelor.aplussdk.base.language;

/**
 * SDK 界面语言，getValue() 是 language.json / code.json 中的语言键。
 */
public enum APJLanguageType {
    EN("en"),
    CN("zh-CN"),
    TW("zh-TW"),
    DE("de"),
    FR("fr"),
    PT("pt"),
    ES("es"),
    Ar("ar"),
    JP("ja"),
    KR("ko");

    private final String value;

    APJLanguageType(String value) {
        this.value = value;
    }

    /**
     * Matches the value or the constant name, ignoring case. Null or unknown text gives EN.
     */
    public static APJLanguageType getType(String value) {
        for (APJLanguageType item : APJLanguageType.values()) {
            if (item.value.equalsIgnoreCase(value) || item.name().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return EN;
    }

    public String getValue() {
        return value;
    }
}
