// Stand-in for AIHelp's AIHelpSupport facade (no AIHelp service on this machine): keeps the user it is given and records
// each support session opened; the initialization event goes to the registered listener on the main looper.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AIHelpSupport {
    private static final String TAG = "AIHelp";

    // One opened support session: the entrance, its welcome message and the user logged in at that time.
    public static final class Session {
        public final String entranceId;
        public final String welcomeMessage;
        public final String userId;
        public final UserConfig userConfig;
        public final String language;

        Session(String entranceId, String welcomeMessage, String userId, UserConfig userConfig, String language) {
            this.entranceId = entranceId;
            this.welcomeMessage = welcomeMessage;
            this.userId = userId;
            this.userConfig = userConfig;
            this.language = language;
        }

        @Override
        public String toString() {
            return "Session{entranceId=" + entranceId + ", welcomeMessage=" + welcomeMessage + ", userId=" + userId
                    + ", userConfig=" + userConfig + ", language=" + language + "}";
        }
    }

    public static final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());

    // The current state, as the project set it.
    public static volatile String appId;
    public static volatile String language;
    public static volatile String userId;
    public static volatile UserConfig userConfig;

    private static volatile boolean initialized = false;
    private static volatile AsyncEventListener initListener;

    private AIHelpSupport() {
    }

    /**
     * The flag is only logged and does not switch this stub's own Log calls on or off, unlike
     * AIHelp, where it turns the SDK's logging on or off.
     */
    public static void enableLogging(boolean enable) {
        Log.i(TAG, "enableLogging " + enable);
    }

    /**
     * No request is made to appDomain, and the INITIALIZATION event this stub sends always has
     * isSuccess true, unlike AIHelp, which initializes against its service.
     */
    public static void initialize(Context context, String appDomain, String appIdValue, String lang) {
        appId = appIdValue;
        language = lang;
        initialized = true;
        Log.i(TAG, "initialize domain=" + appDomain + " appId=" + appIdValue + " language=" + lang);
        dispatchInitialization();
    }

    public static void registerAsyncEventListener(EventType eventType, AsyncEventListener listener) {
        Log.i(TAG, "registerAsyncEventListener " + eventType);
        if (eventType == EventType.INITIALIZATION) {
            initListener = listener;
            if (initialized) {
                dispatchInitialization();
            }
        }
    }

    public static void login(LoginConfig loginConfig) {
        userId = loginConfig.getUserId();
        userConfig = loginConfig.getUserConfig();
        Log.i(TAG, "login userId=" + userId + " " + userConfig);
    }

    /**
     * This stub only logs the token and platform, while AIHelp registers them with its service for
     * push delivery.
     */
    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        Log.i(TAG, "setPushTokenAndPlatform " + token + " " + platform);
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        Log.i(TAG, "updateUserInfo " + config);
    }

    public static void updateSDKLanguage(String lang) {
        language = lang;
        Log.i(TAG, "updateSDKLanguage " + lang);
    }

    /**
     * This stub only records a Session in sessions and shows no screen, unlike AIHelp, where show
     * opens the support interface.
     */
    public static void show(ApiConfig apiConfig) {
        if (!initialized) {
            Log.w(TAG, "show before initialize, ignored: " + apiConfig.getEntranceId());
            return;
        }
        Session session = new Session(apiConfig.getEntranceId(), apiConfig.getWelcomeMessage(), userId, userConfig, language);
        sessions.add(session);
        Log.i(TAG, "show " + session);
    }

    public static void logout() {
        userId = null;
        userConfig = null;
        Log.i(TAG, "logout");
    }

    private static void dispatchInitialization() {
        final AsyncEventListener listener = initListener;
        if (listener == null) return;
        JSONObject event = new JSONObject();
        try {
            event.put("isSuccess", true);
            event.put("message", "initialized appId " + appId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String json = event.toString();
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAsyncEventReceived(json, response -> Log.i(TAG, "acknowledged " + response)));
    }
}
