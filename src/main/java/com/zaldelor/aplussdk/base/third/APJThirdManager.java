/*
 * Connects the host app to several third-party libraries for analytics, attribution, deep links,
 * support chat, push and sharing, and routes SDK events to them. init runs once from an Activity:
 * it reads the init parameters from APJHttp.getSdkParam(), sets up each library only when that
 * library's key or app id is present, and schedules the first-launch events one second later.
 * Values written and read at different times meet through APJLocalUtil global strings: the push
 * token, deep-link values, role-info JSON, one-time event markers and the list of login days. A
 * lazy singleton holds the Firebase, Segment and Facebook logger handles. Flags, debounce times
 * and the share dialog sit in static fields.
 */
package com.zaldelor.aplussdk.base.third;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.model.TDFirstEventModel;

import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJAlphaUtil;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJEventPlatform;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.segment.analytics.kotlin.android.AndroidAnalyticsKt;
import com.segment.analytics.kotlin.core.Analytics;
import com.segment.analytics.kotlin.core.compat.JavaAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

/*
    第三方 SDK 管理类
 */

@SuppressLint("StaticFieldLeak")
public class APJThirdManager {

    /**
     * Marked volatile for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private volatile static APJThirdManager singleton = null;

    /**
     * Private, so the instance fields are reached only through the static methods in this class;
     * the object is created on first use and never replaced.
     */
    private static APJThirdManager getInstance() {
        if (singleton == null) {
            synchronized (APJThirdManager.class) {
                if (singleton == null) {
                    singleton = new APJThirdManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Checked at the start of init and set only after every step has run, so a call that throws
     * partway leaves it false and a later call runs all the steps again.
     */
    private static boolean isInited = false;
    /**
     * Assigned in init; until then firebaseTrackEvent logs an error instead of sending.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null when the params carry no Segment key, which turns segmentTrackEvent and
     * segmentIdentify into no-ops.
     */
    private JavaAnalytics segmentAnalytics;

    public static void init(Activity activity) {
        if (activity == null) {
            APJDeviceUtil.print("Error: APJThirdManager init fail, activity is null!");
            return;
        }

        // 防止重复初始化
        if (isInited) {
            // A second call after a successful init returns here, so listeners, share callbacks
            // and lifecycle callbacks are registered only once.
            return;
        }

        // The init helpers below read this object without their own null check, so the SDK params
        // must already be available when init is called.
        APJInitParam param = APJHttp.getSdkParam();

        APJThirdManager instance = getInstance();
        // Works on APJDeviceUtil.getActivity() rather than the activity passed in, and does
        // nothing if that returns null.
        requestNotifyPermission();

        /*
           Firebase
         */
        instance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // 获取推送token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // The token arrives asynchronously; a failure is only logged, and no token is saved or
            // forwarded.
            if (!task.isSuccessful()) {
                if (task.getException() != null) {
                    APJDeviceUtil.print("FirebaseMessaging.getToken() fail: " + task.getException().getMessage());
                }
            } else {
                String token = task.getResult();
                // Saves the token and forwards it to the host callback, AppsFlyer and Singular.
                processFMCTokenCallback(token);
            }
        });

        // Firebase 统计
        firebaseTrackEvent("fire_init_success", null);

        /*
           ThinkingData
         */
        initThinkingData(activity, param);

        /*
           FaceBook AppId
         */
        initFacebook(activity, param);

        /*
           AIHelp
         */
        initAIHelp(activity, param);

        /*
           AppsFlyer
         */
        if (!param.isGDPRUser()) { // 非gdpr用户初始化
            // GDPR users skip AppsFlyer here; initAppsFlyer is public and, when run for them, sets
            // consent from the stored google_permission value.
            initAppsFlyer(activity);
        }

        /*
           Segment
         */
        initSegment(param);

        /*
           Singular
         */
        initSingular(param);

        /*
           事件
         */
        APJDeviceUtil.delay(1000, () -> {
            // 首次进入app
            sdkEvent("first_init", true);
            // Runs one second after init. sdkEvent only logs unless APJHttp.initSuccess() is true
            // at that moment. first_init is sent once per install through its stored marker;
            // init_success is sent on every launch.
            sdkEvent("init_success", false);

            // 系统统计
            if (!APJStringUtil.isEmpty(APJLocalUtil.getGlobalString("Notify_Event_Key", ""))) {
                // processNotifyEvent stores this key when a notification tap arrives before init
                // has succeeded. Clearing it before sending reports the tap exactly once.
                APJLocalUtil.saveGlobalString("Notify_Event_Key", "");
                sdkEvent("tap_notify", false);
            }
        });

        // 赋值全局 application
        if (APJDeviceUtil.getApplication() == null) {
            // Set only when no application is stored yet; addActivityListener right after needs it
            // to register lifecycle callbacks.
            APJDeviceUtil.application = activity.getApplication();
        }

        // Must come after the application is assigned, or getApplication() is null and no
        // callbacks are registered.
        addActivityListener();

        // Ad initialisation is optional and is driven by the server params.
        if (param.isEnableGoogleAd()) {
            // google 广告初始化
            APJAdManager.init(activity);
        }

        // 获取新IP地址
        APJDeviceUtil.requestIpAddress();

        // 初始化完成
        isInited = true;
    }

    /**
     * Registers lifecycle callbacks that keep APJDeviceUtil.currentActivity pointing at the
     * resumed activity. Only the resume and pause hooks do anything; any exception is printed and
     * not rethrown.
     */
    private static void addActivityListener() {
        try {
            Application app = APJDeviceUtil.getApplication();
            if (app != null) {
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                        // Each resume makes that activity the current one.
                        APJDeviceUtil.currentActivity = activity;
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                        // Cleared on pause, so between one activity's pause and the next one's
                        // resume the current activity is null.
                        APJDeviceUtil.currentActivity = null;
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                    }
                });
            }
        } catch (Exception e) {
            // A registration failure leaves currentActivity untracked and does not stop init.
            e.printStackTrace();
        }
    }

    /**
     * Notifies the host that init succeeded, then sets Singular's consent. A GDPR user with a
     * stored google_permission of "true" gets limitDataSharing(false) plus trackingOptIn(). A
     * stored "" or "false" gives limitDataSharing(true) and no opt-in. Non-GDPR users always get
     * unlimited sharing and opt-in.
     */
    public static void processInitSuccessCallback() {
        if (APJHttp.getSdkCallback() != null) {
            APJHttp.getSdkCallback().onApjSDKInitSuccess();
        }

        // 设置singular gdpr用户信息
        if (APJInitParam.hasSingular()) {
            // Reads the params without a null check, so this must run after they are set.
            if (APJHttp.getSdkParam().isGDPRUser()) {
                String info = APJLocalUtil.getGlobalString("google_permission", "");
                boolean google_permission = "true".equals(info);
                // 设置singular是否可以收集信息. 正常必须是true, 如果用户拒绝后才设置为false
                Singular.limitDataSharing(!google_permission);
                if (google_permission) {
                    Singular.trackingOptIn();
                }
            } else {
                Singular.limitDataSharing(false);
                Singular.trackingOptIn();
            }
        }
    }

    /**
     * Empty tokens are ignored. The token is saved under FMC_Notify_Token_Key, where
     * updateAIHelpUser later reads it. The host callback runs on the main thread. AppsFlyer and
     * Singular receive the token only inside the branch that has a host callback.
     */
    public static void processFMCTokenCallback(String token) {
        if (!APJStringUtil.isEmpty(token)) {
            APJDeviceUtil.print("FirebaseMessaging processFMCTokenCallback: " + token);
            APJLocalUtil.saveGlobalString("FMC_Notify_Token_Key", token);

            if (APJHttp.getSdkCallback() != null) {
                APJDeviceUtil.mainThread(() -> {
                    APJHttp.getSdkCallback().onApjSDKReceiveNotifyToken(token);
                });

                // 发送appsflyer卸载推送
                AppsFlyerLib.getInstance().updateServerUninstallToken(APJDeviceUtil.getActivity().getApplicationContext(), token);

                // 发送给 Singular
                if (APJInitParam.hasSingular()) {
                    Singular.setFCMDeviceToken(token);
                }
            }
        }
    }

    /**
     * When the current activity's intent carries a data URI, calls initSingular again so
     * Singular's link handler resolves that link. Any exception is printed and dropped.
     */
    public static void checkNewIntent() {
        try {
            Activity activity = APJDeviceUtil.getActivity();
            if (activity != null && activity.getIntent() != null) {
                Uri data = activity.getIntent().getData();
                if (data != null) {
                    // 重新启动singular, 来获取第三方DeepLink的值
                    APJInitParam param = APJHttp.getSdkParam();
                    initSingular(param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        Singular
    */
    public static void initSingular(APJInitParam param) {
        // Null params give no Singular setup. hasSingular() decides whether the SDK is configured
        // at all.
        if (param == null) return;

        if (APJInitParam.hasSingular()) {
            // The custom user id is APJDeviceUtil.getPID(), the same value ThinkingData uses as
            // its distinct id. Logging is on for debug builds or non-release params.
            SingularConfig config = new SingularConfig(param.getSingularKey(), param.getSingularSecret()).withCustomUserId(APJDeviceUtil.getPID());
            if (APJDeviceUtil.isApkInDebug() || !param.isRelease()) {
                config.withLoggingEnabled();
            }

            // Deeplink(支持 http/https)
            config.withSingularLink(APJDeviceUtil.getActivity().getIntent(), new SingularLinkHandler() {
                @Override
                public void onResolved(SingularLinkParams singularLinkParams) {

                    // 保存 deeplink 跳转的值
                    String deeplink = singularLinkParams.getDeeplink();
                    APJLocalUtil.saveGlobalString("Singular_deeplink_key", deeplink);
                    APJDeviceUtil.print("Singular withSingularLink deeplink:" + deeplink + " passthrough:" + singularLinkParams.getPassthrough() + " isDeferred:" + singularLinkParams.isDeferred());
                }
            });

            // 设置DeepLink域名，如果使用singular开放的域名，就无需设置该参数。如果是自定义域名，则需要设置
            if (param.getSingularEspDomains() != null) {
                // Custom link domains are set only when the params supply them.
                config.espDomains = param.getSingularEspDomains();
            }

            // 初始化
            Singular.init(APJDeviceUtil.getActivity().getApplicationContext(), config);
        }
    }

    /*
        Segment
    */
    private static void initSegment(APJInitParam param) {
        // Segment stays off when the key is empty, leaving segmentAnalytics null.
        if (param == null) return;

        if (!APJStringUtil.isEmpty(param.getSegmentKey())) {
            // Events are flushed after 3 queue up or at a flush interval of 30. Device id
            // collection and deep-link tracking are on, and automatic lifecycle events are off.
            // The lambda returns Unit.INSTANCE because the Kotlin configuration block must return
            // Unit.
            Analytics segment = AndroidAnalyticsKt.Analytics(param.getSegmentKey(), APJDeviceUtil.getActivity().getApplicationContext(), configuration -> {
                configuration.setFlushAt(3);
                configuration.setFlushInterval(30);
                configuration.setCollectDeviceId(true);
                configuration.setTrackApplicationLifecycleEvents(false);
                configuration.setTrackDeepLinks(true);
                return Unit.INSTANCE;
            });
            // Wraps the Kotlin client so Java code can call track and identify.
            getInstance().segmentAnalytics = new JavaAnalytics(segment);
        }
    }

    /**
     * Adds the common fields to the caller's own map. They overwrite same-named keys the caller
     * set and stay in that map afterwards. A null map gets no common fields and is sent as an
     * empty map.
     */
    private static void segmentTrackEvent(String eventName, Map<String, Object> eventValue) {
        if (getInstance().segmentAnalytics != null) {

            // 添加公共参数
            if (eventValue != null) {
                APJInitParam param = APJHttp.getSdkParam();
                if (param != null) {
                     eventValue.put("eventSource", param.getSegmentEventSource());
                     eventValue.put("gameId", param.getSegmentEventGameId());
                     eventValue.put("gameName", param.getSegmentEventGameName());
                     eventValue.put("country", APJDeviceUtil.getCountryCode());
                }
            }

            // track receives an empty map in place of null; the log line still prints the original
            // map.
            getInstance().segmentAnalytics.track(eventName, eventValue == null ? new HashMap<String, Object>() : eventValue);
            APJDeviceUtil.print("Segment trackEvent Name: " + eventName + " value:" + APJStringUtil.jsonFromMap(eventValue));
        }
    }

    /**
     * Sends to Singular only when it is configured, converting the map to JSON first; a null map
     * becomes an empty JSON object.
     */
    private static void singularEvent(String eventName, Map<String, Object> eventValue) {
        if (APJInitParam.hasSingular()) {
            JSONObject map = APJStringUtil.JSONObjectFromMap(eventValue == null ? new HashMap<String, Object>() : eventValue);
            Singular.eventJSON(eventName, map);
            APJDeviceUtil.print("Singular trackEvent Name: " + eventName + " value:" + APJStringUtil.jsonFromMap(eventValue));
        }
    }

    // segment event
    private static long lastClickTime = 0;
    /**
     * Debounced by three seconds from the last accepted call. For example, calls at 10000 ms and
     * 12000 ms run once, and a call at 13000 ms runs again. lastClickTime only moves on accepted
     * calls.
     */
    public static void segmentIdentifyAndLinked(APJLoginType eventType) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 3000) { // 点击3秒后才可再点击
            return;
        }
        lastClickTime = currentTimeMillis;

        // 匿名信息
        segmentIdentify();
        // 账号绑定信息
        segmentBindEventType(eventType);
    }

    /**
     * Builds the Account Linked payload from the params, the stored role id, the SDK user id and
     * the login type's lower-cased name. segmentTrackEvent then writes the same common fields
     * again with the same values. A null param or eventType throws inside the try, and the event
     * is dropped.
     */
    private static void segmentBindEventType(APJLoginType eventType) {
        try {
            APJInitParam param = APJHttp.getSdkParam();
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("eventSource", param.getSegmentEventSource());
            eventValue.put("gameId", param.getSegmentEventGameId());
            eventValue.put("gameName", param.getSegmentEventGameName());
            eventValue.put("playerId", APJThirdManager.getRoleInfo("gRoleId"));
            eventValue.put("country", APJDeviceUtil.getCountryCode());

            eventValue.put("accountId", APJUserModel.userId());
            eventValue.put("accountType", eventType.getName().toLowerCase());
            eventValue.put("paymentPlatform", "google");

            APJThirdManager.segmentTrackEvent("Account Linked", eventValue);

            APJDeviceUtil.print("Account Linked 埋点触发");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one field from the role JSON stored under sync_role_info_key. A missing key gives ""
     * through optString; an empty or malformed store also returns "".
     */
    public static String getRoleInfo(String key) {
        try {
            String sync_role_info_str = APJLocalUtil.getGlobalString("sync_role_info_key", "");
            if (!APJStringUtil.isEmpty(sync_role_info_str)) {
                JSONObject jsonObject = new JSONObject(sync_role_info_str);
                return jsonObject.optString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends an identify call only when both the params and the Segment client exist. When a CR
     * user id is stored it becomes the Segment user id; otherwise the traits are sent with the
     * anonymous identity.
     */
    private static void segmentIdentify() {
        APJInitParam param = APJHttp.getSdkParam();
        if (param != null && getInstance().segmentAnalytics != null) {
            String eventSource = param.getSegmentEventSource();

            String sdKUserId     = APJUserModel.userId();
            String cr_user_id    = APJLocalUtil.getGlobalString("cr_etp_user_id_key", "");
            String gRoleId       = APJThirdManager.getRoleInfo("gRoleId");
            String gRoleName     = APJThirdManager.getRoleInfo("gRoleName");

            Map<String, Object> traits = new HashMap<>();
            traits.put("eventSource", eventSource);
            traits.put("playerId", gRoleId);
            traits.put("userName", gRoleName);
            traits.put("accountId", sdKUserId);
            if (APJStringUtil.isEmpty(cr_user_id)) {
                getInstance().segmentAnalytics.identify(traits);
            } else {
                getInstance().segmentAnalytics.identify(cr_user_id, traits);
            }

            APJDeviceUtil.print(String.format("Segment Identify 埋点触发！: sdkUserId=%s, crUserId=%s, eventSource=%s ", sdKUserId, cr_user_id, eventSource));
        }
    }

    /*
        ThinkingData
     */
    private static void initThinkingData(Activity activity, APJInitParam param) {
        // Returns when no app id is configured. Non-release params turn on logging and debug mode.
        // The distinct id is the same getPID() value that initAppsFlyer sends as ta_distinct_id.
        // Any exception is printed, and the rest of init continues.
        try {
            if (APJStringUtil.isEmpty(param.getThinkingDataAppId())) {
                return;
            }

            TDConfig config = TDConfig.getInstance(activity, param.getThinkingDataAppId(), param.getThinkingDataServerUrl());
            if (!param.isRelease()) {
                TDAnalytics.enableLog(true);
                config.setMode(TDConfig.TDMode.DEBUG);
            }

            TDAnalytics.init(config);
            TDAnalytics.setDistinctId(APJDeviceUtil.getPID());

            // 启用第三方数据共享
            TDAnalytics.enableThirdPartySharing(1);

            // 启动自动事件采集
            TDAnalytics.enableAutoTrack(49);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        AIHlep
     */

    private static void initAIHelp(Activity activity, APJInitParam param) {
        // Returns when no app id is configured. The SDK starts with the current language from
        // APJLanguageUtil, and its initialisation listener only logs what it receives.
        if (APJStringUtil.isEmpty(param.getAiHelpAppId())) {
            return;
        }

        // 是否显示log
        AIHelpSupport.enableLogging(APJDeviceUtil.isApkInDebug());

        // 初始化
        AIHelpSupport.initialize(activity, param.getAiHelpAppDomain(), param.getAiHelpAppId(), APJLanguageUtil.currentLanguageType().getValue());

        // 初始化回调
        AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                APJDeviceUtil.print("APJHelp Log:" + s);
            }
        });

        APJDeviceUtil.print("initAIHelp 进入初始化了！" + "\ngetAiHelpAppId:" + param.getAiHelpAppId() +
                " \n activity: " + activity.toString() +
                " \n getAiHelpAppDomain: " + param.getAiHelpAppDomain() +
                " \n currentLanguageType: " + APJLanguageUtil.currentLanguageType().getValue());
    }

    /**
     * Logs the player into AIHelp with sdkUserId as the user id, the role name and server id, and
     * the role and device data as custom JSON. The push token saved earlier by
     * processFMCTokenCallback is uploaded only if one exists. JSON or SDK exceptions are printed
     * and dropped.
     */
    public static void updateAIHelpUser(String gRoleId, String gRoleName, String gServerId, String gServerName, String gAccountId, String gLevel, String sdkUserId) {
        try {
            APJInitParam param = APJHttp.getSdkParam();
            if (APJStringUtil.isEmpty(param.getAiHelpAppId())) {
                return;
            }

            // 提交角色信息
            JSONObject extend = new JSONObject();
            extend.put("gameRoleId", gRoleId);
            extend.put("gameAccountId", gAccountId);
            extend.put("gameRoleName", gRoleName);
            extend.put("gameServerId", gServerId); // 游戏服id
            extend.put("gameServerName", gServerName);
            extend.put("gameLevel", gLevel);
            extend.put("sdkOpenId", sdkUserId);
            extend.put("sdkVersion", "4.2.2");
            extend.put("sdkDeviceId", APJDeviceUtil.getDID()); // 设备 id
            extend.put("sdkInstallId", APJDeviceUtil.getPID()); // 安装id
            extend.put("sdk_bundle_id", APJDeviceUtil.getApplicationId());

            // The JSON built above travels as the custom data string of the user config.
            UserConfig userConfig = new UserConfig.Builder()
                    .setUserName(gRoleName)
                    .setServerId(gServerId)
                    .setCustomData(extend.toString())
                    .build();
            LoginConfig loginConfig = new LoginConfig.Builder()
                    .setUserId(sdkUserId)
                    .setUserConfig(userConfig)
                    .build();
            AIHelpSupport.login(loginConfig);

            // 上传推送token
            String fcm_token = APJLocalUtil.getGlobalString("FMC_Notify_Token_Key", "");
            // An empty token means none has been received yet, so none is uploaded.
            if (!APJStringUtil.isEmpty(fcm_token)) {
                AIHelpSupport.setPushTokenAndPlatform(fcm_token, PushPlatform.FIREBASE);
            }

            APJDeviceUtil.print("updateAIHelpUer json: " + extend.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When role info has been synced, logs in through updateAIHelpUser using the stored fields.
     * Otherwise it only updates user info with the device ids and an sdk_not_sync marker. The chat
     * window is then opened from the main thread.
     */
    public static void openAIHelp(String entranceId, String welcomeMessage) {
        try {
            UserConfig userConfig;
            String sync_role_info_str = APJLocalUtil.getGlobalString("sync_role_info_key", "");
            if (!APJStringUtil.isEmpty(sync_role_info_str)) {
                JSONObject jsonObject = new JSONObject(sync_role_info_str);
                String gRoleId = jsonObject.optString("gRoleId");
                String gRoleName = jsonObject.optString("gRoleName");
                String gServerId = jsonObject.optString("gServerId");
                String gServerName = jsonObject.optString("gServerName");
                String gAccountId = jsonObject.optString("gAccountId");
                String gLevel = jsonObject.optString("gLevel");
                String sdkUserId = jsonObject.optString("sdkUserId");

                updateAIHelpUser(gRoleId, gRoleName, gServerId, gServerName, gAccountId, gLevel, sdkUserId);
            } else {
                JSONObject extend = new JSONObject();
                extend.put("sdk_device_id", APJDeviceUtil.getDID()); // 设备 id
                extend.put("sdk_install_id", APJDeviceUtil.getPID()); // 安装id
                extend.put("sdk_not_sync", "true");
                extend.put("sdk_user_id", APJUserModel.userId());
                extend.put("sdk_version", "4.2.2");
                extend.put("sdk_bundle_id", APJDeviceUtil.getApplicationId());

                UserConfig.Builder builder = new UserConfig.Builder();
                builder.setCustomData(extend.toString());
                userConfig = builder.build();
                AIHelpSupport.updateUserInfo(userConfig);
            }

            APJDeviceUtil.mainThread(() -> {
                APJInitParam param = APJHttp.getSdkParam();

                // 判断是否设置使用系统语言
                if (param != null) {
                    // The system language replaces the SDK language only when the params ask for
                    // it and an AIHelp app id exists.
                    if (param.isAiHelpUseSystemLanguage() && !APJStringUtil.isEmpty(param.getAiHelpAppId())) {
                        String systemLanguage = APJLanguageUtil.getSystemLanguage().getValue();
                        AIHelpSupport.updateSDKLanguage(systemLanguage);
                        APJDeviceUtil.print("设置 AIHelp语言：" + systemLanguage);
                    }
                }

                ApiConfig apiConfig = new ApiConfig.Builder()
                        .setEntranceId(entranceId)
                        .setWelcomeMessage(welcomeMessage)
                        .build();

                // show runs 500 ms after the language update and login calls above have been
                // issued.
                APJDeviceUtil.delay(500, () -> {
                    AIHelpSupport.show(apiConfig);
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        FaceBook
     */
    private static ShareDialog fbShareDialog = null;
    /**
     * Receives activity results through onActivityResult and passes share outcomes to the callback
     * registered on the dialog.
     */
    private static CallbackManager fbCallbackManager = null;
    /**
     * Request code for the chooser started by shareNativeList, matched in onActivityResult.
     */
    private static final int NativeShareCode = 95273; // 随意数字
    /**
     * Created only on the branch where this class initialises the Facebook SDK.
     */
    private AppEventsLogger fb_logger;

    /**
     * Returns when no Facebook app id is configured. If the SDK is not yet initialised, it is set
     * up by hand with auto-init and automatic app events off and advertiser id collection on. The
     * share dialog and its callback are registered once per process.
     */
    private static void initFacebook(Activity activity, APJInitParam param) {

        if (APJStringUtil.isEmpty(param.getFacebookAppId())) {
            return;
        }

        // 初始化facebook sdk
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoInitEnabled(false);
            FacebookSdk.setApplicationId(param.getFacebookAppId());
            FacebookSdk.setClientToken(param.getFacebookClientToken());
            FacebookSdk.sdkInitialize(activity);
            FacebookSdk.fullyInitialize();
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            getInstance().fb_logger = AppEventsLogger.newLogger(activity);
        }

        // 分享注册
        if (fbShareDialog == null) {
            // Uses APJDeviceUtil.getActivity() rather than the activity parameter.
            fbShareDialog = new ShareDialog(APJDeviceUtil.getActivity());
            fbCallbackManager = CallbackManager.Factory.create();
            // Maps each outcome to one APJShareResult: success, cancel or fail. A failure also
            // shows a localised toast. The host callback is read when the outcome arrives.
            fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    APJDeviceUtil.print("facebook share success: " + result.toString());
                    APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareSuccess);
                }

                @Override
                public void onCancel() {
                    APJDeviceUtil.print("facebook share cancel.");
                    APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareCancel);
                }

                @Override
                public void onError(FacebookException e) {
                    APJDeviceUtil.print("facebook share error: " + e);
                    // 提示分享失败
                    String shareFailStr = APJLanguageUtil.getString("facebook_share_fail");
                    APJToastDialog.showToast(shareFailStr);
                    APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareFail);
                }
            });
        }
    }

    /**
     * The host must forward its activity results here so the Facebook callback manager can finish
     * shares. The native chooser's request code reports NativeShareFinish whatever the resultCode
     * was.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            APJDeviceUtil.print("APJSDK onActivityResult: fbCallbackManager 空!");
        }

        if (requestCode == NativeShareCode && APJHttp.getSdkCallback() != null) {
            APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.NativeShareFinish);
        }
    }

    public static void shareFacebookPathOrUrl(String path) {
        if (APJHttp.getSdkParam() == null || APJStringUtil.isEmpty(APJHttp.getSdkParam().getFacebookAppId())) {
            return;
        }

        if (APJStringUtil.isEmpty(path)) {
            APJDeviceUtil.print("shareFacebookPathOrUrl() path is empty!");
            return;
        }

        APJDeviceUtil.print("shareFacebookPathOrUrl() path: " + path);

        if (path.startsWith("http")) {
            boolean isImage = isImagePath(path);
            if (isImage) {
                // The download runs off the main thread; an IOException drops the share with only
                // a printed trace.
                APJDeviceUtil.subThread(() -> {

                    try {
                        URL url = new URL(path);
                        Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                        fbShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(path))
                        .build();
                fbShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        } else {
            // Local paths are not checked with isImagePath; a file that does not decode gives a
            // null bitmap in the photo.
            APJAlphaUtil.requestStoragePermission(() -> {
                try {
                    final Uri imgUri = Uri.fromFile(new File(path));
                    InputStream stream = APJDeviceUtil.getActivity().getContentResolver().openInputStream(imgUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);

                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                    fbShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Accepts 1 to 6 entries, each passing isImagePath, and otherwise logs and returns. After the
     * storage permission is granted, each entry is downloaded or read as a file on a background
     * thread, and everything is shared in one dialog. An exception on any entry cancels the whole
     * share.
     */
    public static void shareFacebookImageList(List<String> imageList) {
        if (APJHttp.getSdkParam() == null || APJStringUtil.isEmpty(APJHttp.getSdkParam().getFacebookAppId())) {
            return;
        }

        if (imageList == null || imageList.size() == 0) {
            APJDeviceUtil.print("shareFacebookImageList() imageList is empty!");
            return;
        }

        // Larger lists are refused rather than trimmed.
        if (imageList.size() > 6) {
            APJDeviceUtil.print("shareFacebookImageList() error: imageList size maxNum is 6!");
            return;
        }

        for (String path : imageList) {
            boolean isImage = isImagePath(path);
            if (!isImage) {
                APJDeviceUtil.print("shareFacebookImageList() error: imageList is not image path/url.");
                return;
            }
        }

        APJDeviceUtil.print("shareFacebookImageList() imageList: " + imageList.toString());

        APJAlphaUtil.requestStoragePermission(() -> {

            APJDeviceUtil.subThread(() -> {
                try {
                    SharePhotoContent.Builder sharePhotoContent = new SharePhotoContent.Builder();
                    for (String path : imageList) {
                        if (path.startsWith("http")) {
                            URL url = new URL(path);
                            Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                            sharePhotoContent.addPhoto(photo);
                        } else {
                            final Uri imgUri = Uri.fromFile(new File(path));
                            InputStream stream = APJDeviceUtil.getActivity().getContentResolver().openInputStream(imgUri);
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                            sharePhotoContent.addPhoto(photo);
                        }
                    }
                    fbShareDialog.show(sharePhotoContent.build(), ShareDialog.Mode.AUTOMATIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Has the same 1-to-6-image checks as shareFacebookImageList, then opens the system share
     * chooser. URL images are decoded and inserted into the media store to get a content URI.
     * Local files are exposed through FileProvider, which needs a provider declared with the
     * authority packageName + ".fileprovider".
     */
    public static void shareNativeList(List<String> imageList) {
        if (imageList == null || imageList.size() == 0) {
            APJDeviceUtil.print("shareNativeList() imageList is empty!");
            return;
        }

        if (imageList.size() > 6) {
            APJDeviceUtil.print("shareNativeList() error: imageList size maxNum is 6!");
            return;
        }

        for (String path : imageList) {
            boolean isImage = isImagePath(path);
            if (!isImage) {
                APJDeviceUtil.print("shareNativeList() error: imageList is not image path/url.");
                return;
            }
        }

        Activity activity = APJDeviceUtil.getActivity();
        // The activity is captured here and used later on the background thread, even if the user
        // has moved on by then.
        if (activity == null) return;

        APJDeviceUtil.print("shareNativeList() imageList: " + imageList.toString());

        APJAlphaUtil.requestStoragePermission(() -> APJDeviceUtil.subThread(() -> {
            try {
                // Installs a VM policy built from an empty builder, replacing any VM policy set
                // earlier for the whole process.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : imageList) {
                    if (path.startsWith("http")) {
                        URL url = new URL(path);
                        Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        // Each downloaded image becomes a new media store entry.
                        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "", null);
                        uris.add(Uri.parse(uri));
                    } else {
                        uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)));
                    }
                }

                Intent intent = new Intent();
                // One URI is sent with ACTION_SEND and a single stream extra; more use
                // ACTION_SEND_MULTIPLE with a list. The earlier checks make sure the list is never
                // empty here.
                if (uris.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else if (uris.size() > 1) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }

                intent.setType("image/*");
                // The chooser result comes back to onActivityResult with NativeShareCode.
                activity.startActivityForResult(Intent.createChooser(intent, ""), NativeShareCode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }));

    }

    private static boolean isImagePath(String path) {
        String[] strArray = path.trim().split("\\.");
        if (strArray.length > 0) {
            String type = strArray[strArray.length - 1];
            if ("png".equalsIgnoreCase(type)
                    || "jpg".equalsIgnoreCase(type)
                    || "jpeg".equalsIgnoreCase(type)) {
                return true;
            }
        }

        return false;
    }

    /*
        AppsFlyer
    */
    public static void initAppsFlyer(Activity activity) {
        // 初始化
        // AppsFly Key
        APJInitParam param = APJHttp.getSdkParam();
        // Returns when no AppsFlyer key is configured, and reads the params without a null check.
        if (APJStringUtil.isEmpty(param.getAppsflyerKey())) {
            return;
        }

        AppsFlyerLib appInstance = AppsFlyerLib.getInstance();
        // Debug builds and non-release params get verbose logs and no minimum gap between
        // sessions.
        if (APJDeviceUtil.isApkInDebug() || !param.isRelease()) {
            appInstance.setDebugLog(true);
            appInstance.setMinTimeBetweenSessions(0);
        }

        // 初始化监听
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                APJDeviceUtil.print("AppsFlyerLib onConversionDataSuccess: " + map.toString());
                String status = Objects.requireNonNull(map.get("af_status")).toString();
                if ("true".equals(Objects.requireNonNull(map.get("is_first_launch")).toString())) {
                    Boolean first_launch = false;

                    // 接收deepLink打开App后产生的数据
                    String deep_link_value = map.containsKey("deep_link_value") ? (String) map.get("deep_link_value") : "";

                    // 没有来源时记为自然安装
                    String media_source = map.containsKey("media_source") ? (String) map.get("media_source") : "Organic";

                    Boolean is_deferred = false;
                    if (map.containsKey("is_deferred")) {
                        // The value is cast straight to Boolean; it is not used after this.
                        is_deferred = (Boolean) map.get("is_deferred");
                    }

                    APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", deep_link_value);
                    APJLocalUtil.saveGlobalString("AF_Media_Source_Key", media_source);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                APJDeviceUtil.print("AppsFlyerLib onConversionDataFail: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                APJDeviceUtil.print("AppsFlyerLib onAppOpenAttribution: " + map.toString());
                // App-open attribution overwrites the stored deep link value only with a non-empty
                // one.
                String deep_link_value = map.get("deep_link_value");
                if (!APJStringUtil.isEmpty(deep_link_value)) {
                    APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", deep_link_value);
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                APJDeviceUtil.print("AppsFlyerLib onAttributionFailure: " + s);
            }
        };
        // Only a FOUND result is stored, and only its non-empty fields. All three AppsFlyer paths
        // write AF_Deep_Link_Value_Key, and the latest write wins until
        // fetchAppsflyerDeepLinkValue consumes it.
        appInstance.subscribeForDeepLink(new DeepLinkListener() { //DeepLink监听
            @Override
            public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
                try {
                    APJDeviceUtil.print("AppsFlyerLib onDeepLinking(): " + deepLinkResult.toString());
                    DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                    if (dlStatus == DeepLinkResult.Status.FOUND) {
                        DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                        if (deepLinkObj != null) {
                            String deep_link_value = deepLinkObj.getDeepLinkValue();
                            String media_source = deepLinkObj.getMediaSource();

                            if (!APJStringUtil.isEmpty(deep_link_value)) {
                                APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", deep_link_value);
                            }

                            if (!APJStringUtil.isEmpty(media_source)) {
                                APJLocalUtil.saveGlobalString("AF_Media_Source_Key", media_source);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 设置额外属性
        Map<String, Object> additionalData = new HashMap<>();
        // Sent with AppsFlyer data: ta_distinct_id equals ThinkingData's distinct id, and the root
        // and emulator flags are sent as "1" or "0".
        additionalData.put("ta_distinct_id", APJDeviceUtil.getPID());
        additionalData.put("sdk_device_id", APJDeviceUtil.getDID());
        additionalData.put("is_rooted", APJDeviceUtil.isRooted() ? "1" : "0"); // 是否ROOT
        additionalData.put("is_emulator", APJDeviceUtil.isEmulator() ? "1" : "0"); // 是否模拟器
        appInstance.setAdditionalData(additionalData);

        // 在SDK初始化之前调用
        appInstance.setCustomerUserId(APJUserModel.userId());

        // 设置 gdpr 用户授权信息
        if (param.isGDPRUser()) {
            // For GDPR users, a stored google_permission of "true" grants both consent flags, and
            // any other value denies both.
            String info = APJLocalUtil.getGlobalString("google_permission", "");
            boolean google_permission = "true".equals(info);
            appInstance.setConsentData(AppsFlyerConsent.forGDPRUser(google_permission, google_permission));
        } else {
            appInstance.setConsentData(AppsFlyerConsent.forNonGDPRUser());
        }
        // Every setter above runs before init, and start begins the session after init.
        appInstance.init(param.getAppsflyerKey(), conversionListener, activity);
        appInstance.start(activity);

        // 打点
        appsflyerTrackEvent("appsflyer_init_success", null);
    }

    /**
     * Requires an AppsFlyer key and a current activity, and otherwise returns silently. A null map
     * is sent as an empty map. Failures are only logged.
     */
    public static void appsflyerTrackEvent(String eventName, Map<String, Object> eventValue) {
        if (APJHttp.getSdkParam() ==null || APJStringUtil.isEmpty(APJHttp.getSdkParam().getAppsflyerKey())) {
            return;
        }

        Activity activity = APJDeviceUtil.getActivity();
        if (activity == null) return;

        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValue == null ? new HashMap<String, Object>() : eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
                APJDeviceUtil.print("appsflyerTrackEvent fail: " + s);
            }
        });
    }

    /*
        ThinkingData
    */

    private static void thinkingDataTrackEvent(String eventName, Map<String, Object> eventValue) {
        // Sends only when a ThinkingData app id is configured; a null map becomes an empty JSON
        // object.
        if (APJHttp.getSdkParam() ==null || APJStringUtil.isEmpty(APJHttp.getSdkParam().getThinkingDataAppId())) {
            return;
        }

        JSONObject map = APJStringUtil.JSONObjectFromMap(eventValue == null ? new HashMap<String, Object>() : eventValue);
        TDAnalytics.track(eventName, map);
        APJDeviceUtil.print("ThinkingData trackEvent Name: " + eventName + " value:" + APJStringUtil.jsonFromMap(eventValue));
    }

    // 公共事件
    public static void trackEvent(APJEventPlatform platform, String eventName, Map<String, Object> eventValue) {
        // Entry point for host events. It requires APJSDK.isInitialized() and a non-empty name,
        // then dispatches on the platform. Segment events are sent two seconds later. af_purchase
        // is refused on the AppsFlyer route, so sdkEvent("buy_total") is the only path here that
        // sends it. An unmatched platform does nothing, and exceptions are printed.
        try {
            if (!APJSDK.isInitialized()) {
                APJDeviceUtil.print("Please Init APJSDK First!");
                return;
            }

            if (APJStringUtil.isEmpty(eventName)) return;
            if (platform == APJEventPlatform.SegmentEvent) {
                APJDeviceUtil.delay(2000, () -> {
                    segmentTrackEvent(eventName, eventValue);
                });
            }
            else if (platform == APJEventPlatform.AppsflyerEvent) {
                if (!"af_purchase".equals(eventName)) {
                    appsflyerTrackEvent(eventName, eventValue);
                }
            }
            else if (platform == APJEventPlatform.FirebaseEvent) {
                firebaseTrackEvent(eventName, eventValue);
            }
            else if (platform == APJEventPlatform.ThinkingDataEvent) {
                thinkingDataTrackEvent(eventName, eventValue);
            }
            else if (platform == APJEventPlatform.SingularEvent) {
                singularEvent(eventName, eventValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 第一次触发设备事件
    public static void thinkDataDeviceEvent(String eventName, Map<String, Object> eventValue) {
        // Sends a ThinkingData first-event once per install. The marker "<eventName>_device_event"
        // is saved before tracking, so a failed track is not retried on later calls.
        if (APJHttp.getSdkParam() ==null || APJStringUtil.isEmpty(APJHttp.getSdkParam().getThinkingDataAppId())) {
            return;
        }

        // 保存标记
        String null_key = APJLocalUtil.getGlobalString(eventName + "_device_event", "");
        if (!APJStringUtil.isEmpty(null_key)) {
            return;
        }
        APJLocalUtil.saveGlobalString(eventName + "_device_event", "done");

        JSONObject map = APJStringUtil.JSONObjectFromMap(eventValue == null ? new HashMap<String, Object>() : eventValue);
        TDAnalytics.track(new TDFirstEventModel(eventName, map));
        APJDeviceUtil.print("ThinkingData thinkDataDeviceEvent Name: " + eventName + " value:" + APJStringUtil.jsonFromMap(eventValue));
    }

    // appsflyer deep_link_value
    public static void fetchAppsflyerDeepLinkValue() {

        // Hands over the stored deep link value at most once: the key is cleared before the host
        // callback runs, and an empty value triggers nothing.
        String deep_link_value = APJLocalUtil.getGlobalString("AF_Deep_Link_Value_Key", "");
        if (!APJStringUtil.isEmpty(deep_link_value)) {
            // 清空数据，防止多次获取
            APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", "");
            APJHttp.getSdkCallback().onApjSDKFetchAppsflyerDeepLinkValueSuccess(deep_link_value);
        }
    }

    /*
        FireBase
    */

    // Firebase事件
    public static void firebaseTrackEvent(String eventName, Map<String, Object> eventValue) {
        // Needs the params to exist. Without the Firebase handle from init it only logs an error.
        if (APJHttp.getSdkParam() == null) {
            return;
        }

        if (getInstance().mFirebaseAnalytics != null) {
            getInstance().mFirebaseAnalytics.logEvent(eventName, bundleFromMap(eventValue == null ? new HashMap<>() : eventValue));
        } else {
            APJDeviceUtil.print("Error: APJThirdManager firebaseTrackEvent() fail, mFirebaseAnalytics is null!");
        }
    }

    /**
     * Copies each value with putSerializable. A value that is not Serializable throws
     * ClassCastException, which is caught and ends the loop. Entries already copied stay, and the
     * rest are dropped; HashMap order decides which. Null values are copied as null.
     */
    private static Bundle bundleFromMap(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    bundle.putSerializable(entry.getKey(), (Serializable) entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bundle;
    }

    /*
        Notify
    */
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * Needs a current activity. On API 33 and above it asks for the notification permission only
     * if the permission is denied and Notify_Request_Key is empty. The key is then set on every
     * call with an activity, at any API level, so the system prompt is requested at most once per
     * install.
     */
    public static void requestNotifyPermission() {
        Activity activity = APJDeviceUtil.getActivity();
        if (activity != null) {
            // Android 13推送权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    APJDeviceUtil.print("Enable 33 api notification: true");
                }
                else if (ActivityCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {

                    String notify_request_key = APJLocalUtil.getGlobalString("Notify_Request_Key", "");
                    if (APJStringUtil.isEmpty(notify_request_key)) {
                        // The request code is passed as given; no result handler for it appears
                        // here.
                        ActivityCompat.requestPermissions(activity, new String[]{POST_NOTIFICATIONS}, 32224);
                        APJDeviceUtil.print("Enable 33 api notification: requestPermissions");
                    } else {
                        APJDeviceUtil.print("Enable 33 api notification: false");
                    }
                }

            } else {
                // 33以下系统，兼容方案
                NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
                // Below API 33 no runtime permission exists, so the state is only logged.
                boolean areEnable = manager.areNotificationsEnabled();
                APJDeviceUtil.print("Enable notification: " + areEnable);
            }

            APJLocalUtil.saveGlobalString("Notify_Request_Key", "true");
        }
    }

    /*
        UI
    */
    // 防重复点击
    private static long vipClickTime = 0;
    /**
     * Reports the user's account tier to the host, debounced by three seconds from the last
     * accepted call and requiring a login. A null local user gives -1, an APJ login gives 1 and
     * any other account gives 0. A CR login type or a stored CR user id triggers a token refresh
     * instead of a direct reply.
     */
    public static void checkUserVIPType() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - vipClickTime < 3000) { // 点击3秒后才可再点击
            return;
        }
        vipClickTime = currentTimeMillis;

        if (!APJSDK.isLogin()) {
            APJDeviceUtil.print("sdk not login!");
            return;
        }

        APJUserModel currentUser = APJUserModel.currentUser();
        if (currentUser == null) {
            // Read without a null check, so a host callback must be registered before this is
            // called.
            APJHttp.getSdkCallback().onApjSDKUserVipType(-1, "local user is null");
        }
        else {
            if (currentUser.getCurrentLoginType() == APJLoginType.Crunchyroll || !APJStringUtil.isEmpty(currentUser.getCrUserId())) {
                // CR 自动刷新Token
                APJHttp.refreshCrToken();
            } else {
                if (currentUser.getCurrentLoginType() == APJLoginType.APJ) {
                    APJHttp.getSdkCallback().onApjSDKUserVipType(1, "apj_account");
                } else {
                    APJHttp.getSdkCallback().onApjSDKUserVipType(0, "is_third_account");
                }
            }
        }
    }

    /*
        Event
    */

    // 连续登录
    public static void processContinueLoginEvent() {
        // Keeps a comma-joined list of distinct yyyy-MM-dd login days, at most 14. A second call
        // on the same day returns before any check. With days D1, D2, D3 stored in a row, the
        // checks for 2 and 3 pass. With D1, D2, D4, D5, the check for 2 passes and the check for 3
        // fails. Each streak event is sent once per install.
        String dateTimeStr = getDateTime();
        String continue_str = APJLocalUtil.getGlobalString("continue_login_ary_key", "");

        List<String> list = new ArrayList<>();
        if (APJStringUtil.isEmpty(continue_str)) {
            // A first-ever login stores only today, and every check needs at least 2 entries, so
            // no event is sent.
            list.add(dateTimeStr);
        } else {

            List<String> continue_list = new ArrayList<>(Arrays.asList(continue_str.split(",")));
            if (!continue_list.contains(dateTimeStr)) {
                continue_list.add(dateTimeStr);

                list = continue_list;
                // 14 is the longest streak checked below, so older days are never needed.
                if (continue_list.size() > 14) {
                    list = continue_list.subList(continue_list.size() - 14, continue_list.size());
                }
            } else {
                return;
            }
        }

        APJLocalUtil.saveGlobalString("continue_login_ary_key", TextUtils.join(",", list));

        checkContinueDayEvent(2, list);
        checkContinueDayEvent(3, list);
        checkContinueDayEvent(4, list);
        checkContinueDayEvent(5, list);
        checkContinueDayEvent(6, list);
        checkContinueDayEvent(7, list);
        checkContinueDayEvent(10, list);
        checkContinueDayEvent(14, list);
    }

    private static String getDateTime() {
        Date date = Calendar.getInstance().getTime();
        // Formats in the device's default time zone, so a day is a local calendar day.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.format(date);
    }

    /**
     * Sends continue_login_<tCount> as a once-only sdkEvent when the last tCount days are
     * consecutive.
     */
    private static void checkContinueDayEvent(int tCount, List<String> list) {
        boolean isContinueDay = isContinueDay(tCount, list);
        if (isContinueDay) {
            sdkEvent("continue_login_" + tCount, true);
        }
    }

    /**
     * Takes the last tCount entries and requires each to be exactly one calendar day after the one
     * before. Adding DAY_OF_YEAR rolls over month and year ends, so the last day of one month
     * followed by the first of the next counts. A short list, a gap or any parse error returns
     * false.
     */
    private static boolean isContinueDay(int tCount, List<String> list) {

        try {
            if (list == null || list.size() < tCount) return false;

            List<String> checkList = list.subList(list.size() - tCount, list.size());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date beforeDate = null;
            // 依次判断是否是上一天 + 1
            for (int i = 0; i < tCount; i++) {
                if (beforeDate == null) {
                    beforeDate = sdf.parse(checkList.get(i));
                } else {
                    Calendar cal = Calendar.getInstance();
                    Date curDate = sdf.parse(checkList.get(i));
                    cal.setTime(beforeDate);
                    cal.add(Calendar.DAY_OF_YEAR, 1);

                    if (curDate != null && curDate.equals(cal.getTime())) {
                        beforeDate = curDate;
                    } else {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    // 统一事件
    public static void sdkEvent(String eventName, boolean onceTime, Map<String, Object> eventValue) {
        // Does nothing except log unless APJHttp.initSuccess(). The event key is "sdk_" plus the
        // name. With onceTime, the key itself holds the "done" marker, saved before sending. For
        // example, sdkEvent("first_init", true) sends sdk_first_init once. "buy_total" goes to
        // AppsFlyer only, as af_purchase; every other event goes to AppsFlyer and Firebase.
        if (APJHttp.initSuccess()) {
            String event_key = "sdk_" + eventName;
            if (onceTime) {
                // 保存标记
                String null_key = APJLocalUtil.getGlobalString(event_key, "");
                if (!APJStringUtil.isEmpty(null_key)) {
                    return;
                }
                APJLocalUtil.saveGlobalString(event_key, "done");
            }
            APJDeviceUtil.print("sdkEvent Name: " + event_key);

            if ("buy_total".equals(eventName)) {
                appsflyerTrackEvent("af_purchase", eventValue);
            } else {
                appsflyerTrackEvent(event_key, eventValue);
                firebaseTrackEvent(event_key, eventValue);
            }
        } else {
            APJDeviceUtil.print("sdkEvent Error: Please init APJSDK First!!");
        }
    }

    /**
     * Same as the three-argument form with no event values.
     */
    public static void sdkEvent(String eventName, boolean onceTime) {
        APJThirdManager.sdkEvent(eventName, onceTime, null);
    }

    /**
     * Reports a notification tap now if init has succeeded; otherwise it stores a marker that
     * init's delayed block sends and clears.
     */
    public static void processNotifyEvent() {
        if (APJHttp.initSuccess()) {
            sdkEvent("tap_notify", false);
        } else {
            APJLocalUtil.saveGlobalString("Notify_Event_Key", "receive");
        }
    }

    /**
     * Records a non-fatal Crashlytics report tagged with the SDK user id and the stored role,
     * account and server ids. The stack is replaced with one synthetic frame, so code 3 gives
     * CustomError.Code_3 in file CustomError_3. Empty messages are skipped, and any exception is
     * swallowed.
     */
    public static void uploadErrorToFirebase(int code, String message) {
        try {
            if (APJStringUtil.isEmpty(message)) return;
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("sdk_user_id", APJUserModel.userId());
            crashlytics.setCustomKey("gRoleId", APJThirdManager.getRoleInfo("gRoleId"));
            crashlytics.setCustomKey("gAccountId", APJThirdManager.getRoleInfo("gAccountId"));
            crashlytics.setCustomKey("gServerId", APJThirdManager.getRoleInfo("gServerId"));

            // 自定义错误
            Exception expInstance = new Exception(message);
            expInstance.setStackTrace(new StackTraceElement[]{
                    new StackTraceElement("CustomError", "Code_" + code, "CustomError_" + code, 0)
            });
            crashlytics.recordException(expInstance);

            APJDeviceUtil.print("uploadErrorToFirebase: " + message);
        } catch (Exception e) { }
    }
}
