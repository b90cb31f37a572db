/*
 * Maps an age to one of three brackets, each carrying the Japanese monthly spending-cap text to
 * show.
 */
package com.zaldelor.aplussdk.base.common;

/**
 * 日本地区年龄段，决定每月课金上限。
 */
public enum APJAgeType_JP {
    Below16("16歳未満の方の課金上限は月5,000円まで"),
    Below18("16～17歳の方の課金上限は月20,000円まで"),
    Adult("18歳以上の方は課金上限なし");

    private final String description;

    APJAgeType_JP(String description) {
        this.description = description;
    }

    /**
     * Under 16 gives Below16, 16 and 17 give Below18, 18 and over give Adult.
     */
    public static APJAgeType_JP getType(int age) {
        if (age < 16) {
            return Below16;
        } else if (age < 18) {
            return Below18;
        }
        return Adult;
    }

    /**
     * Returns fixed Japanese text, not a number; the cap amount appears only inside that text.
     */
    public String getDescription() {
        return description;
    }
}
