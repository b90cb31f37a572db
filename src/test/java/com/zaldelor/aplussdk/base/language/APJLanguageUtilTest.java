/*
 * Checks how APJLanguageUtil builds coded error texts and how it picks the language from the
 * system locale. The default locale and the chosen language are process-wide, so tearDown puts
 * both back after each test.
 */
package com.zaldelor.aplussdk.base.language;

import static com.zaldelor.aplussdk.base.language.APJLanguageUtil.currentLanguageType;
import static com.zaldelor.aplussdk.base.language.APJLanguageUtil.getCodeString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldelor.aplussdk.base.common.APJLocalUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class APJLanguageUtilTest {
    /**
     * Captured when the test instance is created, before any case changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        APJLanguageUtil.setLanguage(APJLanguageType.EN);
    }

    // code texts: the table wins over the caller's message, then the message, the billing names, "Unknown Error" per language
    @Test
    public void codeFallbacks() {
        APJLanguageUtil.setLanguage(APJLanguageType.EN);
        assertTrue(getCodeString(3111, "mine").startsWith("3111: Please enter a valid e-mail"));
        assertEquals("777: mine", getCodeString(777, "mine"));
        // With no table entry and no message, 4102 falls back to its billing name.
        assertEquals("4102: INVALID_SIGNATURE", getCodeString(4102));
        assertEquals("777: Unknown Error", getCodeString(777));
        APJLanguageUtil.setLanguage(APJLanguageType.DE);
        // An empty message counts as none, so the per-language unknown text is used.
        assertEquals("777: Fehler unbekannter art", getCodeString(777, ""));
        APJLanguageUtil.setLanguage(APJLanguageType.JP);
        assertEquals("777: 不明誤差", getCodeString(777));
        assertEquals("", APJLanguageUtil.getString("no_such_key"));
    }

    // language: without a chosen one the system locale decides, Chinese by country, unknown -> EN
    @Test
    public void systemLanguage() {
        APJLocalUtil.saveGlobalString(APJLocalUtil.Is_Manual_Language_Key, "");
        // Each row is language, country and expected type: zh_HK maps like zh_TW, zh_SG and it_IT
        // fall back to EN, and Korean needs no country.
        String[][] cases = {{"ja", "JP", "JP"}, {"pt", "BR", "PT"}, {"zh", "CN", "CN"}, {"zh", "TW", "TW"}, {"zh", "HK", "TW"},
                {"zh", "SG", "EN"}, {"it", "IT", "EN"}, {"ko", "", "KR"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(c[0] + "_" + c[1], APJLanguageType.valueOf(c[2]), currentLanguageType());
        }
        // A language chosen through setLanguage outranks the locale left by the loop.
        APJLanguageUtil.setLanguage(APJLanguageType.FR);
        assertEquals(APJLanguageType.FR, currentLanguageType());
    }
}
