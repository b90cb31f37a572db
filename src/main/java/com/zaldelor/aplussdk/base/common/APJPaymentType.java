/*
 * Two payment methods, each with a title and a numeric value. The chosen method persists as the
 * string of that number under Payment_Type_Key. isUS decides US status from a stored country code
 * or from the device locale.
 */
package com.zaldelor.aplussdk.base.common;

import java.util.Locale;

/**
 * 支付方式：PayPal或者Google。
 */
public enum APJPaymentType {

    /**
     * PayPal支付方式
     */
    Paypal("PayPal", 0),
    /**
     * 谷歌支付方式
     */
    Google("Google", 1);


    private String title;
    private int value;

    private APJPaymentType(String title, int value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return this.title;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Falls back to "0" when nothing is stored; only a stored "1" gives Google, so "abc" or a
     * missing key yields Paypal.
     */
    public static APJPaymentType getCurrentType() {
        String current = APJLocalUtil.getGlobalString("Payment_Type_Key", APJPaymentType.Paypal.getValue() + "");
        if ((APJPaymentType.Google.getValue() + "").equalsIgnoreCase(current)) {
            return APJPaymentType.Google;
        }
        return APJPaymentType.Paypal;
    }

    public static void setType(APJPaymentType type) {
        APJLocalUtil.saveGlobalString("Payment_Type_Key", type.getValue() + "");
    }

    /**
     * 是否是美国，IP或者Locale
     */
    public static boolean isUS() {
        // A stored country code wins, so "CA" returns false even with a US locale; the locale is
        // checked only when no code is stored.
        String code = APJLocalUtil.getGlobalString("Country_Code_Key", "");
        if ("US".equalsIgnoreCase(code)) {
            APJDeviceUtil.print("isUS IP是美国");
            return true;
        } else if (APJStringUtil.isEmpty(code)) {
            String localeCode = Locale.getDefault().getCountry();
            APJDeviceUtil.print("isUS Locale是：" + localeCode);
            return "US".equalsIgnoreCase(localeCode);

        } else {
            APJDeviceUtil.print("isUS 不是美国");
            return false;

        }
    }
}
