/*
 * Loads the SDK configuration from the apj_sdk_config.json asset into one APJInitParam and
 * validates it. getConfigParam reads the text through readConfigJson, copies each JSON key into
 * the matching field, builds the list fields, then runs required-field and consistency checks. It
 * returns null on the first failed check or on any exception. After loading, gLevel is the only
 * field that changes, and only setGLevel assigns it. The static flag helpers (isCR, paypalEnable,
 * hasSingular and the hide and age-limit ones) have no instance of their own: they read whatever
 * APJHttp.getSdkParam() holds and answer false when it holds nothing.
 */
package com.zaldelor.aplussdk.base.common;

import android.util.Log;

import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description APlus sdk 初始化参数，解析assets目录下的 apj_sdk_config.json
 */
public class APJInitParam {
    // 游戏后台地址
    private String sdkUrl;
    // app 环境 发布"release"、非发布"test"
    private String environment;
    // appKey，不能为空
    private String appKey;
    // app渠道标识，不能为空
    private String appChannelKey;
    // appChannelSecret，不能为空
    private String appChannelSecret;
    // appChannelId，不能为空
    private String appChannelId;
    // gLevel，由外部设置
    private String gLevel;
    // app google publicKeyBase64，不能为空
    private String googleBase64Key;
    // app apple serviceId
    private String appleServiceId;
    // 地区，读取配置中的 region，默认 EUR
    private APJRegionType regionType = APJRegionType.EUR;
    // appsflyer key
    private String appsflyerKey;
    // facebook
    private String facebookAppId;
    /**
     * Read from facebookClientToken; unlike appKey and the other required keys it is never
     * validated, so it can be an empty string on a returned object.
     */
    private String facebookClientToken;
    // AiHelp 客服反馈信息
    private String aiHelpAppId;
    /**
     * aiHelpEntranceId and aiHelpAppDomain, like aiHelpAppId, are optional and become empty
     * strings when their keys are absent.
     */
    private String aiHelpEntranceId;
    private String aiHelpAppDomain;
    // 是否开启日本地区年龄限制
    private boolean openJapanAgeLimit;

    // ThinkingData
    private String thinkingDataAppId;
    private String thinkingDataServerUrl;
    // Segment
    private boolean isGDPRUser;
    /**
     * The Segment values are optional as well; none of them is checked before the object is
     * returned.
     */
    private String segmentKey;
    private String segmentEventSource;
    private String segmentEventGameId;
    private String segmentEventGameName;
    // 是否为Crunchyroll APP
    private boolean isCR;
    // CR 渠道下是否开启年龄限制，只能在 isCR 为 true 时使用
    private boolean isCREnableAgeLimit;
    // Cr登录的渠道key
    private String crLoginAppChannelKey;
    // CR 登录使用的 clientId
    private String crClientId;

    // singular
    private String singularKey;
    private String singularSecret;

    // 领取注册礼包图片名字
    private String registerRewardImgName;
    // 隐私政策
    private String privacyPolicyUrl;
    // 用户协议
    private String userAgreementUrl;
    // 设置ai help initGameLanguage为系统语言，默认为false
    private boolean aiHelpUseSystemLanguage;
    // google 服务端 clientId
    private String googleServerClientId;
    // 隐藏第三方登录，默认false
    private boolean hideThirdPartLogin;
    // 隐藏CR登录，默认false
    private boolean hideCrLogin;
    // 隐藏游客登录，默认false
    private boolean hideGuestLogin;

    // 普通类型订阅产品
    private List<String> normalSubProductAry;
    // cr类型产品
    private List<String> crVipSubProductAry;
    // 是否为竖屏，默认false
    private boolean isPortrait;

    // 是否启用 paypal
    private boolean paypalEnable;

    // singular ESP 域名
    private List<String> singularEspDomains;

    // paypal 支付结果回调地址
    private String paypalSuccessUrl;
    private String paypalFailUrl;
    /**
     * Read from enableGoogleAd; it is false when the key is absent, because optBoolean defaults to
     * false.
     */
    private boolean enableGoogleAd;

    /**
     * Returns a fully validated object, or null when the asset is missing or empty, the JSON is
     * malformed or any check below fails, so callers must handle null. optString turns missing
     * string keys into empty strings and optBoolean turns missing boolean keys into false, so an
     * absent key is caught only by the explicit isEmpty checks.
     */
    public static APJInitParam getConfigParam() {
        try {
            String json = readConfigJson();
            // readConfigJson returns an empty string when the asset cannot be opened, so an I/O
            // failure ends here as null rather than as an exception.
            if (APJStringUtil.isEmpty(json)) {
                return null;
            }
            APJInitParam param = new APJInitParam();
            JSONObject jsonObject = new JSONObject(json);
            param.sdkUrl = jsonObject.optString("sdkUrl");
            param.environment = jsonObject.optString("environment");
            param.appKey = jsonObject.optString("appKey");
            param.appChannelKey = jsonObject.optString("appChannelKey");
            param.appChannelSecret = jsonObject.optString("appChannelSecret");
            param.appChannelId = jsonObject.optString("appChannelId");
            param.googleBase64Key = jsonObject.optString("googleBase64Key");
            param.appleServiceId = jsonObject.optString("appleServiceId");
            param.appsflyerKey = jsonObject.optString("appsflyerKey");
            param.facebookAppId = jsonObject.optString("facebookAppId");
            param.facebookClientToken = jsonObject.optString("facebookClientToken");
            param.aiHelpAppId = jsonObject.optString("aiHelpAppId");
            param.aiHelpAppDomain = jsonObject.optString("aiHelpAppDomain");
            param.aiHelpEntranceId = jsonObject.optString("aiHelpEntranceId");
            param.openJapanAgeLimit = jsonObject.optBoolean("openJapanAgeLimit");
            param.thinkingDataAppId = jsonObject.optString("thinkingDataAppId");
            param.thinkingDataServerUrl = jsonObject.optString("thinkingDataServerUrl");
            param.isGDPRUser = jsonObject.optBoolean("isGDPRUser");
            param.segmentKey = jsonObject.optString("segmentKey");
            param.segmentEventSource = jsonObject.optString("segmentEventSource");
            param.segmentEventGameId = jsonObject.optString("segmentEventGameId");
            param.segmentEventGameName = jsonObject.optString("segmentEventGameName");
            param.isCR = jsonObject.optBoolean("isCR");
            param.isCREnableAgeLimit = jsonObject.optBoolean("isCREnableAgeLimit");
            param.crLoginAppChannelKey = jsonObject.optString("crLoginAppChannelKey");
            param.crClientId = jsonObject.optString("crClientId");
            param.singularKey = jsonObject.optString("singularKey");
            param.singularSecret = jsonObject.optString("singularSecret");
            param.registerRewardImgName = jsonObject.optString("registerRewardImgName");
            param.privacyPolicyUrl = jsonObject.optString("privacyPolicyUrl");
            param.userAgreementUrl = jsonObject.optString("userAgreementUrl");
            param.hideThirdPartLogin = jsonObject.optBoolean("hideThirdPartLogin");
            param.aiHelpUseSystemLanguage = jsonObject.optBoolean("aiHelpUseSystemLanguage");
            param.googleServerClientId = jsonObject.optString("googleServerClientId");
            param.hideCrLogin = jsonObject.optBoolean("hideCrLogin");
            param.hideGuestLogin = jsonObject.optBoolean("hideGuestLogin");
            param.enableGoogleAd = jsonObject.optBoolean("enableGoogleAd");

            // getList always returns a list, empty when the key is absent, so these two fields are
            // never null on a returned object.
            param.normalSubProductAry = getList("normalSubProductAry", jsonObject);
            param.crVipSubProductAry = getList("crVipSubProductAry", jsonObject);
            param.isPortrait = jsonObject.optBoolean("isPortrait");
            param.paypalSuccessUrl = jsonObject.optString("paypalSuccessUrl");
            param.paypalFailUrl = jsonObject.optString("paypalFailUrl");
            param.paypalEnable = jsonObject.optBoolean("paypalEnable");

            // Unlike the product lists, singularEspDomains stays null when the key is absent or
            // the array is empty, so users of getSingularEspDomains must check for null.
            JSONArray singularEspDomainsAry = jsonObject.optJSONArray("singularEspDomains");
            if (singularEspDomainsAry != null && singularEspDomainsAry.length() > 0) {
                param.singularEspDomains = new ArrayList<>();
                for (int i = 0; i < singularEspDomainsAry.length(); i++) {
                    param.singularEspDomains.add(singularEspDomainsAry.getString(i));
                }
            }

            // The checks run in this order and stop at the first failure, logging only that one
            // problem. For example, a file missing both appKey and appChannelKey reports only
            // appKey.
            if (APJStringUtil.isEmpty(param.appKey)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, appKey can not be null!");
                return null;
            }
            if (APJStringUtil.isEmpty(param.appChannelKey)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, appChannelKey can not be null!");
                return null;
            }
            if (APJStringUtil.isEmpty(param.appChannelSecret)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, appChannelSecret can not be null!");
                return null;
            }
            if (APJStringUtil.isEmpty(param.appChannelId)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, appChannelId can not be null!");
                return null;
            }
            if (APJStringUtil.isEmpty(param.googleBase64Key)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, googleBase64Key can not be null!");
                return null;
            }
            // environment must be exactly "test" or "release", case-sensitive. An absent key gives
            // an empty string and fails here.
            if (!"test".equals(param.environment) && !"release".equals(param.environment)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, environment should be \'test\' or \'release\'。");
                return null;
            }
            if (APJStringUtil.isEmpty(param.privacyPolicyUrl) || APJStringUtil.isEmpty(param.userAgreementUrl)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, privacyPolicyUrl or userAgreementUrl can not be null!");
                return null;
            }
            if (APJStringUtil.isEmpty(param.googleServerClientId)) {
                Log.d("APJSDKLogger", "please check apj_sdk_config.json, googleServerClientId can not be null!");
                return null;
            }
            // The two age-limit flags are mutually exclusive, and isCREnableAgeLimit is accepted
            // only when isCR is true. For example, isCR=false with isCREnableAgeLimit=true is
            // rejected.
            if (param.openJapanAgeLimit && param.isCREnableAgeLimit) {
                Log.d("APJSDKLogger", "openJapanAgeLimit 和 isCREnableAgeLimit 不能同时true! 一个是日本地区用的，一个是CR北美用的。");
                return null;
            }
            if (param.isCREnableAgeLimit && !param.isCR) {
                Log.d("APJSDKLogger", "APJ 不能使用 isCREnableAgeLimit，这个配置只能 CRG 使用。");
                return null;
            }
            // regionType is assigned only after every check passes. It replaces the EUR field
            // default with whatever APJRegionType.getType returns for the region string, which is
            // empty when the key is absent.
            param.regionType = APJRegionType.getType(jsonObject.optString("region"));
            return param;
        } catch (Exception e) {
            Log.d("APJSDKLogger", "APJSDK params config file init fail!");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sizes the buffer from available(), fills it with one read call and decodes it as UTF-8. On
     * IOException it returns the initial empty string instead of throwing.
     */
    private static String readConfigJson() {
        String result = "";
        try {
            InputStream is = APJDeviceUtil.getApplication().getAssets().open("apj_sdk_config.json");
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            result = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isGDPRUser() {
        return isGDPRUser;
    }


    public String getAppKey() {
        return appKey;
    }

    public String getAppChannelId() {
        return appChannelId;
    }

    public String getAppChannelKey() {
        return appChannelKey;
    }

    public String getAppChannelSecret() {
        return appChannelSecret;
    }

    public String getGoogleBase64Key() {
        return googleBase64Key;
    }

    /**
     * gLevel is never read from the JSON; until setGLevel is called this returns an empty string
     * rather than null.
     */
    public String getGLevel() {
        return gLevel == null ? "" : gLevel;
    }

    public void setGLevel(String gLevel) {
        this.gLevel = gLevel;
    }

    public String getAppleServiceId() {
        return appleServiceId;
    }

    public APJRegionType getRegionType() {
        return regionType;
    }

    /**
     * Any value other than exactly "test" counts as release; for objects from getConfigParam,
     * environment is already limited to test or release.
     */
    public boolean isRelease() {
        return !"test".equals(environment);
    }

    public String getAppsflyerKey() {
        return appsflyerKey;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFacebookClientToken() {
        return facebookClientToken;
    }

    public String getAiHelpAppId() {
        return aiHelpAppId;
    }

    public String getAiHelpEntranceId() {
        return aiHelpEntranceId;
    }

    public String getAiHelpAppDomain() {
        return aiHelpAppDomain;
    }

    public boolean isOpenJapanAgeLimit() {
        return openJapanAgeLimit;
    }

    public String getThinkingDataAppId() {
        return thinkingDataAppId;
    }

    public String getThinkingDataServerUrl() {
        return thinkingDataServerUrl;
    }

    public String getSegmentKey() {
        return segmentKey;
    }

    public String getSegmentEventSource() {
        return segmentEventSource;
    }

    public String getSegmentEventGameId() {
        return segmentEventGameId;
    }

    public String getSegmentEventGameName() {
        return segmentEventGameName;
    }

    /**
     * Static rather than instance: it checks the object held by APJHttp.getSdkParam(), so it
     * returns false until that object exists. The other static flag helpers below follow the same
     * pattern.
     */
    public static boolean isCR() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return false;
        }
        return apjInitParam.isCR;
    }

    public static boolean paypalEnable() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return false;
        }
        return apjInitParam.paypalEnable;
    }

    public static boolean isCREnableAgeLimit() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return false;
        }
        return apjInitParam.isCREnableAgeLimit;
    }

    public static boolean hideCrLogin() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return false;
        }
        return apjInitParam.hideCrLogin;
    }

    public static boolean hideGuestLogin() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return false;
        }
        return apjInitParam.hideGuestLogin;
    }

    public static boolean hideThirdPartLogin() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return false;
        }
        return apjInitParam.hideThirdPartLogin;
    }

    /**
     * True only when both singularKey and singularSecret are non-empty. If either is missing, or
     * no params are held, Singular counts as absent.
     */
    public static boolean hasSingular() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return false;
        }
        return !APJStringUtil.isEmpty(apjInitParam.getSingularKey()) && !APJStringUtil.isEmpty(apjInitParam.getSingularSecret());
    }

    public String getCrLoginAppChannelKey() {
        return crLoginAppChannelKey;
    }

    public String getSingularKey() {
        return singularKey;
    }

    public String getSingularSecret() {
        return singularSecret;
    }

    /**
     * Can return null when the config had no singularEspDomains entries; see getConfigParam.
     */
    public List<String> getSingularEspDomains() {
        return singularEspDomains;
    }

    public String getRegisterRewardImgName() {
        return registerRewardImgName;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public boolean isAiHelpUseSystemLanguage() {
        return aiHelpUseSystemLanguage;
    }

    public String getGoogleServerClientId() {
        return googleServerClientId;
    }

    public boolean isEnableGoogleAd() {
        return enableGoogleAd;
    }


    /**
     * Returns a new list that is empty when the key is missing, is not an array, or holds an empty
     * array. Entries are read with optString, which does not throw on an odd element.
     */
    private static List<String> getList(String key, JSONObject json) {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public List<String> getNormalSubProductAry() {
        return normalSubProductAry;
    }

    public List<String> getCrVipSubProductAry() {
        return crVipSubProductAry;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public String getCrClientId() {
        return crClientId;
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getPaypalSuccessUrl() {
        return paypalSuccessUrl;
    }

    public String getPaypalFailUrl() {
        return paypalFailUrl;
    }
}
