/*
 * Checks the APJStringUtil validators with accepted and rejected samples. It also checks the date
 * checks and getAge against boundaries built from the current Calendar year and month, so those
 * cases move with the clock instead of being fixed dates.
 */
package com.zaldelor.aplussdk.base.common;

import static com.zaldelor.aplussdk.base.common.APJStringUtil.getAge;
import static com.zaldelor.aplussdk.base.common.APJStringUtil.isAgeDate;
import static com.zaldelor.aplussdk.base.common.APJStringUtil.isBirthDate;
import static com.zaldelor.aplussdk.base.common.APJStringUtil.isEmail;
import static com.zaldelor.aplussdk.base.common.APJStringUtil.isPassword;
import static com.zaldelor.aplussdk.base.common.APJStringUtil.isVerifyCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class APJStringUtilTest {

    // isEmail: the login / register / forgot screens refuse what fails it (3111)
    @Test
    public void email() {
        assertTrue(isEmail("a.b+c_d%e-f@mail-x.example.io"));
        assertTrue(isEmail("  user@test.dev "));
        for (String bad : new String[]{null, "", "user@test", "user@test.d", "@test.dev", "us er@test.dev", "user@@test.dev",
                "user@te_st.dev", "x".repeat(250) + "@t.dev"}) {
            assertFalse(bad, isEmail(bad));
        }
    }

    // isPassword: 8-30 letters / digits / underscores, not all of one kind (3112)
    @Test
    public void password() {
        // "A" plus 29 ones is 30 characters, the upper end of the 8 to 30 range.
        for (String ok : new String[]{"abc12345", "abc_defg", "1234567_", "A" + "1".repeat(29)}) {
            assertTrue(ok, isPassword(ok));
        }
        // "abc1234" is 7 characters and "A" plus 30 ones is 31, one past each end; the all-digit,
        // all-letter and all-underscore samples fail the mixed-kind rule.
        for (String bad : new String[]{null, "", "abc1234", "A" + "1".repeat(30), "12345678", "abcdEFGH", "________",
                "abc-1234", "abc 1234", "ab1234é5"}) {
            assertFalse(bad, isPassword(bad));
        }
    }

    // isVerifyCode: exactly six digits (3113)
    @Test
    public void verifyCode() {
        assertTrue(isVerifyCode("012345"));
        // " 12345" is six characters with a leading space, and unlike the padded address accepted
        // by isEmail it is refused.
        for (String bad : new String[]{null, "", "12345", "1234567", "12345a", " 12345"}) {
            assertFalse(bad, isVerifyCode(bad));
        }
    }

    // isAgeDate / isBirthDate / getAge: yyyyMM(dd) from 100 years back to this year, age counted by month
    @Test
    public void datesAndAge() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String y30 = String.valueOf(year - 30);
        assertTrue(isAgeDate((year - 100) + "01"));
        assertTrue(isAgeDate(year + "12"));
        // Rejected here are months 00 and 13, five- and seven-digit strings, next year and 101
        // years back; the January 100 years back above is the oldest accepted value.
        for (String bad : new String[]{y30 + "00", y30 + "13", y30 + "1", y30 + "011", (year + 1) + "01", (year - 101) + "12"}) {
            assertFalse(bad, isAgeDate(bad));
        }
        assertTrue(isBirthDate((year - 100) + "0101"));
        assertTrue(isBirthDate(year + "1231"));
        for (String bad : new String[]{y30 + "0132", y30 + "0100", y30 + "1301", y30 + "013", (year + 1) + "0101", (year - 101) + "1231"}) {
            assertFalse(bad, isBirthDate(bad));
        }
        assertEquals(20, getAge((year - 20) + String.format("%02d", month)));
        // December twenty years back gives 19 until the current month is December; in March, for
        // example, that birth month has not yet come round, so a full twentieth year is not
        // counted.
        assertEquals(month < 12 ? 19 : 20, getAge((year - 20) + "12"));
        assertEquals(0, getAge(year + "12"));
        assertEquals(0, getAge(y30 + "1"));
    }
}
