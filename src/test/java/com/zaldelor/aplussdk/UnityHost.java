package com.zaldelor.aplussdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.bridge.APJBridgeManager;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.server.APJStubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The game's side of the SDK under Robolectric, for the host example and the tests: the server stand-in, a
 * host Activity holding a UnityPlayer that forwards onActivityResult / onNewIntent / onResume to APJSDK as a
 * game does, bridge calls for service APJUnityService, and the user's actions on the SDK screen on top.
 * Activities the SDK starts are launched as Android would; an activity started for a result (account
 * chooser, share chooser) waits for {@link #answer}.
 */
public class UnityHost {
    public static final String SERVICE = "APJUnityService";
    public static final int PORT = 18080;
    private static APJStubServer server;

    /** The game's activity. */
    public static class HostActivity extends Activity {
        public UnityPlayer player;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            player = new UnityPlayer(this);
            setContentView(player);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            APJSDK.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            APJSDK.checkNewIntent(intent);
        }

        @Override
        protected void onResume() {
            super.onResume();
            APJSDK.onResume();
        }
    }

    public final List<JSONObject> callbacks = new CopyOnWriteArrayList<>();
    public HostActivity activity;
    private final ActivityController<HostActivity> game;
    private final Consumer<String> out;
    private final List<Activity> launched = new ArrayList<>();
    private Intent forResult;
    private String lastToast = "";

    public static synchronized APJStubServer server() {
        if (server == null) {
            server = APJStubServer.start(PORT);
        }
        return server;
    }

    /** The game on a fresh install. */
    public UnityHost(Consumer<String> out) {
        this(out, true);
    }

    private UnityHost(Consumer<String> out, boolean freshInstall) {
        this.out = out;
        resetSdk(freshInstall);
        server();
        String base = "http://127.0.0.1:" + PORT;
        APJUrls.IpUrl_AM = base + "/api/public/geoip";
        APJUrls.CrVipNotifyUrl_CR = base + "/partners/v2/google-play/verify-purchase";
        APJUrls.CRRefreshTokenUrl_CR = base + "/auth/v1/token";
        game = Robolectric.buildActivity(HostActivity.class).setup();
        activity = game.get();
    }

    /**
     * The game's activity destroyed and created again (a configuration change), as Android does: the windows the
     * old one still had (a dialog never dismissed) go with it.
     */
    public void recreate() {
        IBinder old = activity.getActivityToken();
        activity = game.recreate().get();
        WindowManagerGlobal.getInstance().closeAll(old, "Activity", "leaked window");
        run(300);
    }

    /** The game started again (a new process): what the SDK stored stays. */
    public UnityHost restarted() {
        return new UnityHost(out, false);
    }

    /** Calls the bridge as the game does and returns what it returns. */
    public String call(String method, String json) {
        String result = APJBridgeManager.call(activity, SERVICE, method, json, this::onResult);
        run(300);
        return result;
    }

    private void onResult(String json) {
        try {
            callbacks.add(new JSONObject(json));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        out.accept("callback " + json);
    }

    /** Lets the SDK's worker threads, delays and main-thread posts run for about ms. */
    public void run(long ms) {
        long end = System.nanoTime() + ms * 1_000_000L;
        while (System.nanoTime() < end) {
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        launchStarted();
        String shown = toast();
        if (!shown.isEmpty() && !shown.equals(lastToast)) {
            out.accept("[toast] " + shown);
        }
        lastToast = shown;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits for the callback of this type (APJUnityCallbackType value) and returns its payload. */
    public JSONObject await(int type, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        int seen = 0;
        while (System.nanoTime() < end) {
            for (; seen < callbacks.size(); seen++) {
                JSONObject c = callbacks.get(seen);
                if (c.optInt("type") == type) {
                    callbacks.remove(seen);
                    String json = c.optString("json");
                    try {
                        return json.isEmpty() ? new JSONObject() : new JSONObject(json);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            step();
        }
        throw new AssertionError("no callback of type " + type + " within " + timeoutMs + " ms; got " + callbacks);
    }

    /** Starts, as Android would, the activities the SDK started since the last look. */
    private void launchStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            String action = intent.getAction();
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())
                    && !intent.getComponent().getClassName().equals(HostActivity.class.getName())) {
                launch(intent);
            } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                    && !intent.getData().getScheme().startsWith("http")) {
                open(intent.getData().toString());
            } else if (Intent.ACTION_VIEW.equals(action)) {
                out.accept("[host] browser opened " + intent.getData());
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
                grantRequestedPermissions();
            } else if (Intent.ACTION_MAIN.equals(action) || intent.getComponent() != null) {
                out.accept("[host] game brought to front");
            } else {
                forResult = intent;
                out.accept("[host] waiting for a result of " + action);
            }
        }
    }

    private void launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            launched.add(Robolectric.buildActivity(type, intent).setup().get());
            out.accept("[host] started " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user allows what the SDK asks for, and the asking activity hears it. */
    private void grantRequestedPermissions() {
        List<Activity> askers = new ArrayList<>(launched);
        askers.add(activity);
        for (Activity a : askers) {
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request != null && !a.isFinishing()) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                out.accept("[host] allowed " + String.join(", ", request.requestedPermissions));
                return;
            }
        }
    }

    /** Answers the activity the SDK started for a result (account chooser, share chooser). */
    public void answer(int resultCode, Intent data) {
        if (forResult == null) {
            throw new IllegalStateException("nothing waits for a result");
        }
        Intent request = forResult;
        forResult = null;
        shadowOf(activity).receiveResult(request, resultCode, data);
        run(300);
    }

    /**
     * Opens a URL: in the web screen on top (the page loads and reports finished), or, for an app link
     * such as crcr...://auth, in the activity that declares it.
     */
    public void open(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            WebView web = (WebView) find("webView", false);
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
            web.loadUrl(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
            List<ResolveInfo> found = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no activity opens " + url);
            }
            launch(intent.setClassName(activity.getPackageName(), found.get(0).activityInfo.name));
        }
        run(300);
    }

    /** The view with this R.id name (or, where none has that name, this text) on the SDK screen on top. */
    public View find(String name) {
        return find(name, true);
    }

    /** As find(name); shownOnly false also takes a view its screen keeps hidden (a web view before its page loads). */
    public View find(String name, boolean shownOnly) {
        int id = idOf(name);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = match(windows.get(i), id, name, shownOnly);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + name + " on screen");
    }

    private static View match(View v, int id, String text, boolean shownOnly) {
        boolean named = id != 0 ? v.getId() == id
                : v instanceof TextView && text.contentEquals(((TextView) v).getText());
        if (named && (shownOnly ? v.isShown() : v.getVisibility() != View.GONE)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = match(((ViewGroup) v).getChildAt(i), id, text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void tap(String name) {
        run(600);
        find(name).performClick();
        run(300);
    }

    public void type(String name, String text) {
        View v = find(name);
        EditText edit = v instanceof EditText ? (EditText) v : firstEdit(v);
        edit.setText(text);
        run(100);
    }

    private static int idOf(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the message toast on screen, or "" when none shows. */
    public String toast() {
        try {
            return ((TextView) find("toast_tv")).getText().toString();
        } catch (AssertionError e) {
            return "";
        }
    }

    /**
     * A new game process: the SDK's static state back to what a start has, and on a fresh install its
     * stored values too (Robolectric keeps classes loaded from one test to the next).
     */
    public static void resetSdk() {
        resetSdk(true);
    }

    private static void resetSdk(boolean freshInstall) {
        String base = "com.zaldelor.aplussdk.base.";
        set(base + "network.wrapper.APJHttp", "googleSafeToken", null, "initSuccess", false, "isInitializing", false,
                "isCrLoading", false, "WebPayCheckCount", 0, "sdkParam", null, "sdkCallback", null);
        set(base + "common.APJDeviceUtil", "currentActivity", null, "application", null, "mWeakRefActivity", null,
                "width", 0, "widthPx", 0, "height", 0, "heightPx", 0);
        set(base + "third.APJThirdManager", "singleton", null, "isInited", false, "fbShareDialog", null,
                "fbCallbackManager", null, "lastClickTime", 0L, "vipClickTime", 0L);
        set(base + "third.APJAdManager", "mInterstitialAd", null, "adIsLoading", false, "adId", null);
        set(base + "common.APJLoginUtil", "singleton", null, "mGoogleSignInClient", null);
        set(base + "payment.APJPayWrapper", "singleton", null);
        set(base + "common.bridge.unity.APJUnityCallbackHolder", "singleton", null);
        set(base + "ui.APJBaseFragment", "PreTapTime", 0L);
        set(base + "ui.APJInputItem", "PreTapTime", 0L);
        set(base + "ui.APJConfirmDialog", "confirmDialog", null);
        set(base + "ui.APJLoading", "loading", null);
        set(base + "ui.APJToastDialog", "toaster", null);
        set(base + "ui.APJProtocolDialog", "protocolDialog", null);
        set(base + "ui.activity.APJWebActivity", "paypalResultCallback", null, "isProcessing", false);
        clear(base + "ui.APJBaseFragment", "dialogList");
        if (!freshInstall) {
            return;
        }
        try {
            Field prefs = Class.forName(base + "common.APJLocalUtil").getDeclaredField("allPreferences");
            prefs.setAccessible(true);
            ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String stub : new String[]{"com.android.billingclient.api.BillingClient",
                "com.google.firebase.crashlytics.FirebaseCrashlytics", "com.google.firebase.analytics.FirebaseAnalytics",
                "com.appsflyer.AppsFlyerLib", "com.singular.sdk.Singular", "cn.thinkingdata.analytics.TDAnalytics",
                "net.aihelp.init.AIHelpSupport", "com.google.android.gms.ads.interstitial.InterstitialAd",
                "com.facebook.share.widget.ShareDialog", "com.segment.analytics.kotlin.core.compat.JavaAnalytics",
                "com.google.android.play.core.review.ReviewManagerFactory"}) {
            clearAll(stub);
        }
    }

    /** Sets a value of the loaded config (a test's variant of apj_sdk_config.json). */
    public static void config(String field, Object value) {
        try {
            Object param = Class.forName("com.zaldelor.aplussdk.base.network.wrapper.APJHttp").getMethod("getSdkParam").invoke(null);
            Field f = param.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(param, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, Object... namesAndValues) {
        try {
            Class<?> type = Class.forName(className);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                Field f = type.getDeclaredField((String) namesAndValues[i]);
                f.setAccessible(true);
                f.set(null, namesAndValues[i + 1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            ((Collection<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the static records of a stand-in (what it received in an earlier test). */
    private static void clearAll(String className) {
        try {
            for (Field f : Class.forName(className).getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof Collection) {
                    ((Collection<?>) v).clear();
                } else if (v instanceof Map) {
                    ((Map<?, ?>) v).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
