/*
 * Covers SDK entry points reached through UnityHost.call on an initialised host: CR VIP level and
 * birthday checks, device getters, the web screen, interstitial ads, Crashlytics error upload,
 * push messages, and the activity hooks for new intents and resume. Each test sets up platform
 * state through Robolectric shadows or the host's config, then calls the method by name with a
 * JSON argument. It reads the answer from the call's JSON return value or from a callback awaited
 * by type. Third-party results are checked through fields such as InterstitialAd.lastShown and
 * FirebaseCrashlytics.recordedExceptions.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldelor.aplussdk.base.third.APJFirebaseMessagingService;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndHookJobsTest {
    private UnityHost host;

    @Before
    public void setUp() {
        host = JobSteps.start();
    }

    // a CR account's VIP level comes from the benefits of a freshly refreshed CR token
    @Test
    public void vipTypeOfCrAccount() throws Exception {
        // CR mode is switched on before the login screen opens. The login then completes through
        // the crcrapjdemo scheme with a fresh authorization code from the test server.
        UnityHost.config("isCR", true);
        host.call("startLogin", "{}");
        host.tap("cr_layout");
        host.open("crcrapjdemo://auth?code=" + UnityHost.server().crAuthorizationCode(JobSteps.unique("cr")));
        host.await(2, 5000);
        // The VIP answer arrives as a type 15 callback, awaited up to 5 s.
        host.call("checkUserVIPType", "{}");
        JSONObject vip = host.await(15, 5000);
        assertEquals(2, vip.getInt("userVipType"));
        assertEquals("cr_account", vip.getString("msg"));
    }

    // device getters answer under their keys
    @Test
    public void deviceInfo() throws Exception {
        // Sets up a connected Wi-Fi network, a sticky battery broadcast at level 57 of scale 100,
        // and a generic emulator fingerprint before any getter is called, so every getter below
        // reads this state.
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu");
        String did = new JSONObject(host.call("getDeviceId", "{}")).getString("deviceId");
        // deviceId is 1001- followed by 32 lowercase hex digits; the assertion message shows the
        // real value on failure.
        assertTrue(did, did.matches("1001-[0-9a-f]{32}"));
        assertTrue(new JSONObject(host.call("getInstallId", "{}")).getString("installId").matches("[0-9a-f]{32}"));
        // 57 / 100 gives 0.57, compared with a 0.001 tolerance.
        assertEquals(0.57, new JSONObject(host.call("getElectricity", "{}")).getDouble("value"), 0.001);
        assertEquals(1, new JSONObject(host.call("getNetworkState", "{}")).getInt("value"));
        // The generic fingerprint set above makes isEmulator answer 1.
        assertEquals(1, new JSONObject(host.call("isEmulator", "{}")).getInt("value"));
        assertEquals("4.2.2", new JSONObject(host.call("getSDKVersion", "{}")).getString("version"));
    }

    // openWebUrl starts the web screen loading that URL
    @Test
    public void openWebUrl() {
        String url = "http://127.0.0.1:18080/terms";
        host.call("openWebUrl", "{\"openWebUrl\":\"" + url + "\"}");
        // With false, find accepts a view that is present but not yet shown. Its context must be
        // the web activity, so the URL was loaded there and not in the host activity.
        WebView web = (WebView) host.find("webView", false);
        assertTrue(web.getContext() instanceof APJWebActivity);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    // the interstitial loads and shows; its open / close buttons report clicked and dismissed
    @Test
    public void interstitialAd() throws Exception {
        // Each step answers with a callback carrying the ad unit id: 22 when loaded, 18 after the
        // open button and 19 after the close button.
        host.call("showGoogleInterstitialAd", "{\"showGoogleInterstitialAd\":\"ca-app-pub-1/35\"}");
        JSONObject loaded = host.await(22, 3000);
        assertEquals("ca-app-pub-1/35", loaded.getString("adUnitId"));
        assertTrue(loaded.getString("creativeId").startsWith("creative_"));
        InterstitialAd.lastShown.findViewById(InterstitialAd.OPEN_BUTTON_ID).performClick();
        assertEquals("ca-app-pub-1/35", host.await(18, 2000).getString("adUnitId"));
        InterstitialAd.lastShown.findViewById(InterstitialAd.CLOSE_BUTTON_ID).performClick();
        assertEquals("ca-app-pub-1/35", host.await(19, 2000).getString("adUnitId"));
    }

    // CR age limit: birthday not set, then set (the check follows); a bad date refused with no request, another date by the server
    @Test
    public void crBirthday() throws Exception {
        // Both CR and its age limit are on before a guest login, so the birthday calls below apply
        // to this CR guest.
        UnityHost.config("isCR", true);
        UnityHost.config("isCREnableAgeLimit", true);
        host.call("startLogin", "{}");
        host.tap("guest_layout");
        host.await(2, 5000);
        // A year 30 back from the current one keeps the dates independent of when the test runs.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30);
        host.call("checkBirthdaySet", "{}");
        JSONObject check = host.await(20, 5000);
        assertEquals(1, check.getInt("isSuccess"));
        assertEquals(0, check.getInt("isBirthdaySet"));
        // The date is yyyyMMdd. A successful set answers with type 21 and then a fresh check
        // follows as type 20, now with isBirthdaySet 1.
        host.call("setBirthday", "{\"setBirthday\":\"" + year + "0317\"}");
        assertEquals(1, host.await(21, 5000).getInt("isSuccess"));
        assertEquals(1, host.await(20, 5000).getInt("isBirthdaySet"));
        // Month 13 is refused locally with "error birthday date". The next date, 0318, is well
        // formed, but the test server rejects it, giving "request fail".
        host.call("setBirthday", "{\"setBirthday\":\"" + year + "1317\"}");
        JSONObject bad = host.await(21, 5000);
        assertEquals(0, bad.getInt("isSuccess"));
        assertEquals("error birthday date", bad.getString("msg"));
        host.call("setBirthday", "{\"setBirthday\":\"" + year + "0318\"}");
        assertEquals("request fail", host.await(21, 5000).getString("msg"));
    }

    // uploadErrorToFirebase records the error with its code in Crashlytics
    @Test
    public void uploadErrorToFirebase() {
        // The description becomes the exception message, and the code becomes the first stack
        // frame's method name: 4321 gives Code_4321.
        host.call("uploadErrorToFirebase", "{\"uploadErrorToFirebase\":4321,\"description\":\"pay crash\"}");
        Throwable t = FirebaseCrashlytics.recordedExceptions.get(0);
        assertEquals("pay crash", t.getMessage());
        assertEquals("Code_4321", t.getStackTrace()[0].getMethodName());
    }

    // push: a new token reaches the game, a tapped notification is recorded, a message posts a notification
    @Test
    public void push() throws Exception {
        host.await(10, 2000);
        APJFirebaseMessagingService service = Robolectric.buildService(APJFirebaseMessagingService.class).create().get();
        // The new token must reach the game as a type 10 callback carrying it.
        service.onNewToken("token-38");
        assertEquals("token-38", host.await(10, 2000).getString("token"));
        // The only extra key is google.delivered_priority, so the intent counts as a notification
        // tap and sdk_tap_notify is logged to Firebase.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(host.activity,
                new Intent().putExtra("google.delivered_priority", "high"));
        assertTrue(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.first.equals("sdk_tap_notify")));
        // The Bundle uses the gcm.notification keys that RemoteMessage reads for title and body;
        // the first posted notification must show the title.
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Gift");
        message.putString("gcm.notification.body", "Your gift is waiting");
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Gift", shadowOf(posted).getContentTitle().toString());
    }

    // host hooks: a new intent's deep link is re-read; onResume replays an owned purchase to the server
    @Test
    public void hostHooks() throws Exception {
        String link = "https://links.demo.local/open?passthrough=39";
        // A VIEW intent passed through the activity's onNewIntent; after 300 ms
        // checkSingularDeeplink must return that link.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(host.activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        host.run(300);
        assertEquals(link, new JSONObject(host.call("checkSingularDeeplink", "{}")).getString("singularDeeplink"));
        // Builds an owned purchase: guest login, role sync, and a buy the server records as an
        // order. It is followed by a signed store purchase tied to that order's APJ and CP ids.
        JobSteps.guest(host);
        JobSteps.syncRole(host, "r39");
        String cpOrderId = JobSteps.unique("cp39-");
        JobSteps.buy(host, "apj_gem_100", cpOrderId);
        host.await(7, 5000);
        String apjOrderId = (String) JobSteps.order(host, cpOrderId).get("apjOrderUUID");
        JobSteps.paid("apj_gem_100", apjOrderId, cpOrderId);
        // onResume must find the owned purchase and send it to the server. This is reported as
        // type 6 with the APJ order id, and the server's order is then in state paid.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity);
        assertEquals(apjOrderId, host.await(6, 5000).getString("apjOrderId"));
        assertEquals("paid", JobSteps.order(host, apjOrderId).get("state"));
    }
}
