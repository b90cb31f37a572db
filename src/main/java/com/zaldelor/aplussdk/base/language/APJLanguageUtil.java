/*
 * Looks up localized UI strings and error-code messages from two asset files, language.json and
 * code.json. Each file is keyed first by a language value, then by a string key or a numeric code.
 * Both files are parsed lazily into static JSONObjects on the first lookup. The language comes
 * from currentLanguageType: a saved language when the manual flag is set, otherwise the device
 * locale, with EN as the default. Code lookups fall back through the caller's message, then fixed
 * code names, then a localized unknown-error text; setLanguage persists the choice and also
 * updates AIHelp when it is configured.
 */
package com.zaldelor.aplussdk.base.language;

import android.app.Application;
import android.content.Context;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

public class APJLanguageUtil {
    /**
     * Parsed root of language.json; it stays null until the first successful parse, and only this
     * field is checked to decide whether to load.
     */
    private static JSONObject languageObj;
    /**
     * Parsed root of code.json, assigned in the same step as languageObj.
     */
    private static JSONObject codeObj;

    /**
     * If reading or parsing fails, the exception is only logged; as long as languageObj is still
     * null, the next lookup tries again.
     */
    private static void initLanguage() {
        try {
            if (languageObj == null) {
                Application application = APJDeviceUtil.getApplication();
                String language = loadAssetJson(application, "language.json");
                String code = loadAssetJson(application, "code.json");
                languageObj = new JSONObject(language);
                codeObj = new JSONObject(code);
            }
        } catch (Exception e) {
            APJDeviceUtil.print("initLanguage error:\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static String getString(String key) {
        initLanguage();
        String result = "";

        // When initLanguage could not parse the assets, languageObj is null and this line throws
        // NullPointerException. A missing language block or a missing key yields "" rather than
        // null.
        JSONObject language = languageObj.optJSONObject(currentLanguageType().getValue());
        if (language != null) {
            result = language.optString(key, "");
        }
        return result;
    }

    public static String getCodeString(int code) {
        // For a code with a non-empty entry, returns "code: entry", so 5108 with an entry returns
        // "5108: " followed by that text. An empty or missing entry falls through to
        // getUnknownError with no message.
        initLanguage();
        JSONObject language = codeObj.optJSONObject(currentLanguageType().getValue());
        if (language != null) {
            String string = language.optString(String.valueOf(code), "");
            if (!APJStringUtil.isEmpty(string)) {
                return code + ": " + string;
            }
        }
        return getUnknownError(code, "");
    }

    public static String getCodeString(int code, String message) {
        // An entry in code.json wins over the caller's message; the message is used only when the
        // current language has no entry for the code.
        initLanguage();
        JSONObject language = codeObj.optJSONObject(currentLanguageType().getValue());
        if (language != null) {
            String string = language.optString(String.valueOf(code), "");
            if (!APJStringUtil.isEmpty(string)) {
                return code + ": " + string;
            }
        }
        return getUnknownError(code, message);
    }

    public static APJLanguageType currentLanguageType() {
        // The manual flag only has to be non-empty; setLanguage writes "true". Without the flag,
        // the device locale decides and any saved Language_Key is ignored. With the flag, the
        // saved value is matched case-insensitively against each type's value, and an unmatched
        // value gives EN.
        String key = APJLocalUtil.getGlobalString("Is_Manual_Language_Key", "");
        if (APJStringUtil.isEmpty(key)) {
            return getSystemLanguage();
        }

        key = APJLocalUtil.getGlobalString("Language_Key", APJLanguageType.EN.getValue());
        for (APJLanguageType item : APJLanguageType.values()) {
            if (item.getValue().equalsIgnoreCase(key))
                return item;
        }
        return APJLanguageType.EN;
    }

    public static void setLanguage(APJLanguageType languageType) {
        // Both keys are saved before the AIHelp check, so the choice takes effect in
        // currentLanguageType even when AIHelp is skipped. AIHelp is updated only when SDK params
        // exist and carry a non-empty AIHelp app id.
        APJLocalUtil.saveGlobalString("Language_Key", languageType.getValue());
        APJLocalUtil.saveGlobalString("Is_Manual_Language_Key", "true");

        APJInitParam param = APJHttp.getSdkParam();
        if (param == null || APJStringUtil.isEmpty(param.getAiHelpAppId())) {
            return;
        }
        AIHelpSupport.updateSDKLanguage(languageType.getValue());
    }


    private static String loadAssetJson(Context context, String filename) {
        // The buffer is sized by available() and decoded as UTF-8. On IOException this returns "",
        // which the JSONObject constructor in initLanguage rejects by throwing, so the load is
        // treated as failed.
        String content = "";
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(filename);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            content = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    public static APJLanguageType getSystemLanguage() {
        // The locale's language code is matched against each type value first. The zh country
        // rules apply only if no type value equals "zh": zh-CN gives CN, zh-TW and zh-HK give TW,
        // and other zh regions, like every unmatched language, give EN.
        String language = Locale.getDefault().getLanguage();
        for (APJLanguageType item : APJLanguageType.values()) {
            if (item.getValue().equalsIgnoreCase(language))
                return item;
        }
        String country = Locale.getDefault().getCountry();
        if ("zh".equals(language)) {
            if ("CN".equals(country))
                return APJLanguageType.CN;
            if ("TW".equals(country) || "HK".equals(country))
                return APJLanguageType.TW;
        }
        return APJLanguageType.EN;
    }


    private static String getUnknownError(int code, String message) {
        // The checks run in order: caller message, then a fixed name from getSKError, then generic
        // localized text. For example, (4001, "") gives "4001: USER_CANCELED", and (9999, "")
        // under DE gives "9999: Fehler unbekannter art". Locale.US keeps the formatted code in
        // ASCII digits.
        if (!APJStringUtil.isEmpty(message)) {
            return String.format(Locale.US, "%d: %s", code, message);
        }

        String msg = getSKError(code);
        if (!APJStringUtil.isEmpty(msg)) {
            return code + ": " + msg;
        }

        APJLanguageType languageType = currentLanguageType();
        if (languageType == APJLanguageType.DE) {
            return code + ": Fehler unbekannter art";
        } else if (languageType == APJLanguageType.FR) {
            return code + ": Erreur inconnue";
        } else if (languageType == APJLanguageType.PT) {
            return code + ": Erro desconhecido";
        } else if (languageType == APJLanguageType.ES) {
            return code + ": Error desconocido";
        } else if (languageType == APJLanguageType.Ar) {
            return code + "خطأ غير معروف :";
        } else if (languageType == APJLanguageType.JP) {
            return code + ": 不明誤差";
        } else if (languageType == APJLanguageType.KR) {
            return code + ": 알수없는오류";
        } else {
            return code + ": Unknown Error";
        }
    }

    private static String getSKError(int code) {
        // Codes not listed here return "", which getUnknownError treats as having no name.
        switch (code) {
            case 4001:
                return "USER_CANCELED";
            case 4002:
                return "SERVICE_UNAVAILABLE";
            case 4003:
                return "BILLING_UNAVAILABLE";
            case 4004:
                return "ITEM_UNAVAILABLE";
            case 4005:
                return "DEVELOPER_ERROR";
            case 4006:
                return "ERROR";
            case 4007:
                return "ITEM_ALREADY_OWNED";
            case 4008:
                return "ITEM_NOT_OWNED";
            case 4100:
                return "FAILED_LOAD_PURCHASES";
            case 4101:
                return "FAILED_TO_INITIALIZE_PURCHASE";
            case 4102:
                return "INVALID_SIGNATURE";
            case 4105:
                return "FAILED_TO_ACKNOWLEDGE_PURCHASE";
            case 5102:
                return "Not support，device is rooted.";
            case 5107:
                return "Please use CR account login";
            case 5108:
                return "SyncRoleInfo function fail";
            case 5109:
                return "Not Adult";
            case 5110:
                return "Not Set Birthday";
            case 5112:
                return "Query result list is empty";
            case 3997:
                return "SERVICE_TIMEOUT";
            case 3998:
                return "FEATURE_NOT_SUPPORTED";
            case 3999:
                return "SERVICE_DISCONNECTED";
        }
        return "";
    }
}
