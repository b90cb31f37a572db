package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerLib;
import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.kotlin.core.compat.JavaAnalytics;
import com.singular.sdk.Singular;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private UnityHost host;

    @Before
    public void setUp() {
        host = new UnityHost(s -> {});
    }

    static void init(UnityHost host) {
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        try {
            host.tap("check_license_img");
            host.tap("check_policy_img");
            host.tap("confirm_bt");
        } catch (AssertionError acceptedInAnEarlierTest) {
        }
        host.await(0, 5000);
    }

    static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), name.endsWith("png") ? "png" : "jpg", file);
        return file.getAbsolutePath();
    }

    // J24: trackEvent sends to the service its track names, other tracks to Firebase
    @Test
    public void trackEventReachesChosenService() throws Exception {
        init(host);
        for (String track : new String[]{"AF", "SG", "SI", "TD", "XX"}) {
            host.call("trackEvent", "{\"track\":\"" + track + "\",\"name\":\"ev_" + track + "\",\"json\":\"{\\\"level\\\":\\\"7\\\"}\"}");
        }
        host.run(2500);
        assertTrue(AppsFlyerLib.events.toString(), AppsFlyerLib.events.toString().contains("ev_AF {level=7}"));
        assertEquals("ev_SG", JavaAnalytics.tracks.get(0).name);
        assertEquals("7", JavaAnalytics.tracks.get(0).data.get("level"));
        assertEquals("ev_SI {\"level\":\"7\"}", Singular.events.get(0).toString());
        assertTrue(TDAnalytics.events.toString(), TDAnalytics.events.toString().contains("track ev_TD {\"level\":\"7\"}"));
        boolean firebase = false;
        for (android.util.Pair<String, android.os.Bundle> e : FirebaseAnalytics.loggedEvents) {
            firebase |= e.first.equals("ev_XX") && "7".equals(e.second.getString("level"));
        }
        assertTrue(FirebaseAnalytics.loggedEvents.toString(), firebase);
    }

    // J25: thinkDataDeviceEvent reaches ThinkingData as a first-time event
    @Test
    public void deviceEventReachesThinkingData() {
        init(host);
        host.call("thinkDataDeviceEvent", "{\"thinkDataDeviceEvent\":\"device_first\",\"json\":\"{\\\"os\\\":\\\"android\\\"}\"}");
        assertEquals("first device_first {\"os\":\"android\"}", TDAnalytics.events.get(TDAnalytics.events.size() - 1).toString());
    }

    // J26: an AppsFlyer deep link in the opening intent reaches the game as AFDeepLinkValue
    @Test
    public void appsflyerDeepLinkValue() throws Exception {
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.onelink.me/x?deep_link_value=gift42")));
        init(host);
        host.run(300);
        host.call("fetchAppsflyerDeepLinkValue", "{}");
        assertEquals("gift42", host.await(11, 2000).getString("deepLinkValue"));
    }

    // J27: a Singular link in the opening intent is returned once, then ""
    @Test
    public void singularDeeplinkOnce() throws Exception {
        String link = "https://links.demo.local/open?passthrough=p1";
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        init(host);
        assertEquals(link, new JSONObject(host.call("checkSingularDeeplink", "{}")).getString("singularDeeplink"));
        assertEquals("", new JSONObject(host.call("checkSingularDeeplink", "{}")).getString("singularDeeplink"));
    }

    // J28: Facebook share of a local image and of an image list succeeds; an unreadable image fails
    @Test
    public void facebookShare() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        init(host);
        host.call("shareFacebookPathOrUrl", "{\"shareFacebookPathOrUrl\":\"" + image("a.png") + "\"}");
        assertEquals(0, host.await(12, 3000).getInt("shareResult"));
        host.call("shareFacebookImageList", "{\"shareFacebookImageList\":[\"" + image("b.jpg") + "\",\"" + image("c.png") + "\"]}");
        assertEquals(0, host.await(12, 3000).getInt("shareResult"));
        assertEquals(2, ShareDialog.shares.get(1).photoCount);
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.png");
        new FileOutputStream(bad).close();
        host.call("shareFacebookPathOrUrl", "{\"shareFacebookPathOrUrl\":\"" + bad.getAbsolutePath() + "\"}");
        assertEquals(2, host.await(12, 3000).getInt("shareResult"));
        assertEquals("Sharing failed.", host.toast());
    }

    // J29: native share starts the system chooser with FileProvider URIs; the host's answer gives NativeShareFinish
    @Test
    public void nativeShare() throws Exception {
        init(host);
        host.call("shareNativeList", "{\"shareNativeList\":[\"" + image("n1.png") + "\",\"" + image("n2.jpg") + "\"]}");
        host.run(500);
        Intent chooser = shadowOf(host.activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ArrayList<Uri> uris = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zaldelor.aplussdk.fileprovider/cache/n1.png", uris.get(0).toString());
        host.answer(Activity.RESULT_OK, null);
        assertEquals(3, host.await(12, 2000).getInt("shareResult"));
    }

    // J30: openAIHelp opens AIHelp at the configured entrance with the logged-in user
    @Test
    public void openAIHelp() throws Exception {
        init(host);
        host.call("startLogin", "{}");
        host.tap("guest_img");
        host.await(2, 5000);
        String userId = new JSONObject(host.call("getCurrentUser", "{}")).getString("userId");
        host.call("syncRoleInfo", "{\"gAccountId\":\"a1\",\"gServerId\":\"s1\",\"gServerName\":\"S1\",\"gRoleId\":\"r1\",\"gRoleName\":\"Hero\",\"gLevel\":\"3\"}");
        host.call("openAIHelp", "{\"openAIHelp\":\"\"}");
        host.run(800);
        AIHelpSupport.Session session = AIHelpSupport.sessions.get(0);
        assertEquals("E001", session.entranceId);
        assertEquals(userId, session.userId);
    }

    // J31: requestReview requests the review flow and launches it from the game's activity
    @Test
    public void requestReview() {
        init(host);
        ReviewManagerFactory.launchedFrom.clear();
        host.call("requestReview", "{}");
        assertEquals(UnityHost.HostActivity.class.getName(), ReviewManagerFactory.launchedFrom.get(0));
    }
}
