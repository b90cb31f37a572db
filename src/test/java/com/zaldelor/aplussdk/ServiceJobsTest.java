/*
 * Checks that bridge calls reach third-party services by reading the static lists that the
 * AppsFlyer, Segment, Singular, ThinkingData, Firebase, Facebook share, AIHelp and review classes
 * keep of what they received. Each test builds a host as a field, and on a fresh install
 * UnityHost.resetSdk empties those lists; JobSteps.init then runs before any bridge call. The
 * deep-link tests set the activity's intent before init. Results come back either as the string a
 * bridge call returns or as callbacks fetched with await.
 */
package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.JobSteps.image;
import static com.zaldelor.aplussdk.JobSteps.until;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * JUnit creates a new test instance for each method, so this initializer gives each test a
     * fresh host; the consumer throws the host's log lines away.
     */
    private final UnityHost host = new UnityHost(s -> { });

    // trackEvent sends to the service its track names (Segment with the game's common fields), other tracks to Firebase
    @Test
    public void trackEventReachesChosenService() throws Exception {
        JobSteps.init(host);
        // Five tracks: four name a service each, and XX names none; the json field is itself a
        // JSON string, so it is escaped twice in the Java literal.
        for (String track : new String[]{"AF", "SG", "SI", "TD", "XX"}) {
            host.call("trackEvent", "{\"track\":\"" + track + "\",\"name\":\"ev_" + track + "\",\"json\":\"{\\\"level\\\":\\\"7\\\"}\"}");
        }
        // The message argument prints the recorded AppsFlyer events when the assertion fails.
        assertTrue(AppsFlyerLib.events.toString(), AppsFlyerLib.events.toString().contains("ev_AF {level=7}"));
        // Segment's record is polled with until because it may arrive later than the bridge call.
        assertTrue(until(host, () -> !JavaAnalytics.tracks.isEmpty()));
        assertEquals("ev_SG", JavaAnalytics.tracks.get(0).name);
        Map<String, Object> seg = JavaAnalytics.tracks.get(0).data;
        assertEquals("7", seg.get("level"));
        // eventSource, gameId, gameName and country are added to the Segment event beside the
        // given level.
        assertEquals("android", seg.get("eventSource"));
        assertEquals("1001", seg.get("gameId"));
        assertEquals("demo_game", seg.get("gameName"));
        assertTrue(seg.containsKey("country"));
        // Singular receives the properties as a JSON string, while the AppsFlyer record shows them
        // as a map.
        assertEquals("ev_SI {\"level\":\"7\"}", Singular.events.get(0).toString());
        assertTrue(TDAnalytics.events.toString(), TDAnalytics.events.toString().contains("track ev_TD {\"level\":\"7\"}"));
        // Firebase gets ev_XX, the track no other service claims; its bundle keeps level as the
        // string "7".
        assertTrue(FirebaseAnalytics.loggedEvents.toString(), FirebaseAnalytics.loggedEvents.stream()
                .anyMatch(e -> e.first.equals("ev_XX") && "7".equals(e.second.getString("level"))));
    }

    // thinkDataDeviceEvent reaches ThinkingData as a first-time event
    @Test
    public void deviceEventReachesThinkingData() {
        JobSteps.init(host);
        host.call("thinkDataDeviceEvent", "{\"thinkDataDeviceEvent\":\"device_first\",\"json\":\"{\\\"os\\\":\\\"android\\\"}\"}");
        // The last ThinkingData record is checked, so records written during init do not get in
        // the way.
        assertEquals("first device_first {\"os\":\"android\"}", TDAnalytics.events.get(TDAnalytics.events.size() - 1).toString());
    }

    // an AppsFlyer deep link in the opening intent reaches the game as AFDeepLinkValue
    @Test
    public void appsflyerDeepLinkValue() throws Exception {
        // The intent is set before init.
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.onelink.me/x?deep_link_value=gift42")));
        JobSteps.init(host);
        host.call("fetchAppsflyerDeepLinkValue", "{}");
        // The type 11 callback carries the deep_link_value parameter of the onelink URL.
        assertEquals("gift42", host.await(11, 2000).getString("deepLinkValue"));
    }

    // a Singular link in the opening intent is returned once, then ""
    @Test
    public void singularDeeplinkOnce() throws Exception {
        String link = "https://links.demo.local/open?passthrough=p1";
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        JobSteps.init(host);
        // The second call returns "", so the first read uses the link up.
        assertEquals(link, new JSONObject(host.call("checkSingularDeeplink", "{}")).getString("singularDeeplink"));
        assertEquals("", new JSONObject(host.call("checkSingularDeeplink", "{}")).getString("singularDeeplink"));
    }

    // Facebook share of a local image and of up to 6 png / jpg / jpeg images (any case) succeeds; an unreadable image fails
    @Test
    public void facebookShare() throws Exception {
        // Robolectric then refuses to decode invalid image data, which is what makes the empty
        // bad.png below fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        JobSteps.init(host);
        host.call("shareFacebookPathOrUrl", "{\"shareFacebookPathOrUrl\":\"" + image("a.png") + "\"}");
        assertEquals(0, host.await(12, 3000).getInt("shareResult"));
        JSONArray six = new JSONArray();
        // Upper-case and jpeg names check that extensions match in any case.
        for (String name : new String[]{"r1.PNG", "r2.jpeg", "r3.JPG", "r4.png", "r5.jpg", "r6.png"}) {
            six.put(image(name));
        }
        host.call("shareFacebookImageList", "{\"shareFacebookImageList\":" + six + "}");
        assertEquals(0, host.await(12, 3000).getInt("shareResult"));
        // Index 1, because the single-image share is record 0 and the list share is record 1.
        assertEquals(6, ShareDialog.shares.get(1).photoCount);
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.png");
        // A zero-byte file exists but decodes to nothing.
        new FileOutputStream(bad).close();
        host.call("shareFacebookPathOrUrl", "{\"shareFacebookPathOrUrl\":\"" + bad.getAbsolutePath() + "\"}");
        // A failed share gives shareResult 2, and the toast's text is polled until it appears.
        assertEquals(2, host.await(12, 3000).getInt("shareResult"));
        assertTrue(host.toast(), until(host, () -> host.toast().equals("Sharing failed.")));
    }

    // native share starts the system chooser with FileProvider URIs; the host's answer gives NativeShareFinish
    @Test
    public void nativeShare() throws Exception {
        JobSteps.init(host);
        host.call("shareNativeList", "{\"shareNativeList\":[\"" + image("n1.png") + "\",\"" + image("n2.jpg") + "\"]}");
        // until retries while no activity has been started for a result, then returns its intent.
        Intent chooser = until(host, () -> shadowOf(host.activity).peekNextStartedActivityForResult()).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ArrayList<Uri> uris = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Local cache paths are handed over as content URIs under the app's fileprovider
        // authority.
        assertEquals("content://com.zaldelor.aplussdk.fileprovider/cache/n1.png", uris.get(0).toString());
        // answer works because the host marked the chooser as waiting for a result; it delivers
        // RESULT_OK to the host activity.
        host.answer(Activity.RESULT_OK, null);
        // The host's answer gives shareResult 3.
        assertEquals(3, host.await(12, 2000).getInt("shareResult"));
    }

    // openAIHelp opens AIHelp at the configured entrance with the logged-in user
    @Test
    public void openAIHelp() throws Exception {
        JobSteps.init(host);
        // AIHelp must receive this userId from the guest login.
        String userId = JobSteps.guest(host).getString("userId");
        JobSteps.syncRole(host, "r30");
        host.call("openAIHelp", "{\"openAIHelp\":\"\"}");
        assertTrue(until(host, () -> !AIHelpSupport.sessions.isEmpty()));
        AIHelpSupport.Session session = AIHelpSupport.sessions.get(0);
        assertEquals("E001", session.entranceId);
        assertEquals(userId, session.userId);
    }

    // requestReview requests the review flow and launches it from the game's activity
    @Test
    public void requestReview() {
        JobSteps.init(host);
        host.call("requestReview", "{}");
        // launchedFrom records class names; the first one must be the host activity.
        assertEquals(UnityHost.HostActivity.class.getName(), ReviewManagerFactory.launchedFrom.get(0));
    }
}
