/*
 * Checks how APJThirdManager forwards analytics events to AppsFlyer, Firebase and ThinkingData,
 * counts consecutive login days in the global string store, and checks image lists before sharing.
 * Each test gets a UnityHost with a no-op callback sink and initialises it itself, so calls made
 * before init can be checked. Event counts are read from AppsFlyerLib.events,
 * FirebaseAnalytics.loggedEvents and TDAnalytics.events. The helper stored resets the login-day
 * list and its streak markers before each run of processContinueLoginEvent.
 */
package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.JobSteps.image;
import static com.zaldelor.aplussdk.JobSteps.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerLib;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.third.APJThirdManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class APJThirdManagerTest {
    private UnityHost host;

    @Before
    public void setUp() {
        host = new UnityHost(s -> { });
    }

    private static long count(String event) {
        return AppsFlyerLib.events.stream().filter(e -> e.name.equals(event)).count();
    }

    private static long firebaseCount(String event) {
        return FirebaseAnalytics.loggedEvents.stream().filter(e -> e.first.equals(event)).count();
    }

    /**
     * Builds the trackEvent JSON by concatenation, so track and name must not contain quotes; json
     * is an escaped empty object.
     */
    private void track(String track, String name) {
        host.call("trackEvent", "{\"track\":\"" + track + "\",\"name\":\"" + name + "\",\"json\":\"{}\"}");
    }

    // trackEvent: nothing before init; the track matched ignoring case; af_purchase and empty names dropped
    @Test
    public void trackEventPlatformChoice() {
        // Sent before init, so it must never reach ThinkingData; the empty-events assertion below
        // checks this.
        track("TD", "early");
        init(host);
        // Lower-case af still routes to AppsFlyer, and only there: Firebase gets none of it.
        track("af", "lower");
        track("AF", "af_purchase");
        track("AF", "");
        assertTrue(TDAnalytics.events.toString(), TDAnalytics.events.isEmpty());
        assertEquals(1, count("lower"));
        assertEquals(0, firebaseCount("lower"));
        assertEquals(0, count("af_purchase"));
        assertEquals(0, count(""));
    }

    // sdkEvent: a once-only event is sent once (marker kept only after init), others every time; buy_total goes to AppsFlyer as af_purchase only
    @Test
    public void sdkEventOnceTime() {
        // A nanoTime-based name is one that no earlier run has marked as sent.
        String once = "once_" + System.nanoTime();
        // Before init this sends nothing and leaves no marker, so the first call after init is the
        // one that counts.
        APJThirdManager.sdkEvent(once, true);
        init(host);
        APJThirdManager.sdkEvent(once, true);
        APJThirdManager.sdkEvent(once, true);
        APJThirdManager.sdkEvent("many", false);
        APJThirdManager.sdkEvent("many", false);
        // buy_total is renamed to af_purchase for AppsFlyer alone; neither name reaches Firebase.
        APJThirdManager.sdkEvent("buy_total", false);
        assertEquals(1, count("sdk_" + once));
        assertEquals(1, firebaseCount("sdk_" + once));
        assertEquals(2, count("sdk_many"));
        assertEquals(1, count("af_purchase"));
        assertEquals(0, count("sdk_buy_total") + firebaseCount("sdk_buy_total") + firebaseCount("af_purchase"));
    }

    /**
     * Formats the local date n days back as yyyy-MM-dd, with n = 0 giving today's date; Calendar
     * handles month and year rollover.
     */
    private static String daysAgo(int n) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -n);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
    }

    /**
     * Replaces the stored login-day list with those days joined by commas. It also clears every
     * streak marker the assertions look at (2, 3, 4, 5, 6, 7, 10, 14) so each streak can fire
     * again, and empties the AppsFlyer list so counts start at zero.
     */
    private static void stored(int... daysAgo) {
        List<String> days = new ArrayList<>();
        for (int d : daysAgo) {
            days.add(daysAgo(d));
        }
        APJLocalUtil.saveGlobalString("continue_login_ary_key", String.join(",", days));
        for (int n : new int[]{2, 3, 4, 5, 6, 7, 10, 14}) {
            APJLocalUtil.saveGlobalString("sdk_continue_login_" + n, "");
        }
        AppsFlyerLib.events.clear();
    }

    // processContinueLoginEvent: 14 days kept; a streak counts the days up to today; a gap ends it; a second login the same day sends nothing
    @Test
    public void continueLoginDays() {
        init(host);
        // Fifteen consecutive days end yesterday. Adding today makes sixteen, the list is trimmed
        // to the last 14 (13 days ago through today), and the streak reaches 14, so every marker
        // fires once.
        stored(15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
        APJThirdManager.processContinueLoginEvent();
        String[] kept = APJLocalUtil.getGlobalString("continue_login_ary_key", "").split(",");
        assertEquals(14, kept.length);
        assertEquals(daysAgo(13), kept[0]);
        assertEquals(daysAgo(0), kept[13]);
        for (int n : new int[]{2, 3, 4, 5, 6, 7, 10, 14}) {
            assertEquals("continue_login_" + n, 1, count("sdk_continue_login_" + n));
        }

        // Days 5, 4, 3 and 1 plus today: the gap at day 2 ends the streak at two days (yesterday
        // and today), so only the 2-day event fires.
        stored(5, 4, 3, 1);
        APJThirdManager.processContinueLoginEvent();
        assertEquals(1, count("sdk_continue_login_2"));
        assertEquals(0, count("sdk_continue_login_3"));
        // Clearing the 2-day marker shows that the repeat call is held back by the same-day check,
        // not by the marker. Today is already in the list, so nothing is sent and the list stays
        // at four stored days plus today, five entries.
        APJLocalUtil.saveGlobalString("sdk_continue_login_2", "");
        APJThirdManager.processContinueLoginEvent();
        assertEquals(1, count("sdk_continue_login_2"));
        assertEquals(5, APJLocalUtil.getGlobalString("continue_login_ary_key", "").split(",").length);
    }

    // image paths: a non-image or a 7th image stops the whole share; a non-image URL is shared as a link
    @Test
    public void sharedImagePaths() throws Exception {
        init(host);
        JSONArray seven = new JSONArray();
        for (int i = 1; i <= 7; i++) {
            seven.put(image("r" + i + ".png"));
        }
        // One bad entry after a valid png makes the whole Facebook list be refused, so not even
        // the png is shared.
        host.call("shareFacebookImageList", "{\"shareFacebookImageList\":[\"" + image("r1.png") + "\",\"" + image("r8.gif") + "\"]}");
        host.call("shareNativeList", "{\"shareNativeList\":" + seven + "}");
        // The second path ends in a query rather than an image extension, so this native share is
        // refused too.
        host.call("shareNativeList", "{\"shareNativeList\":[\"" + image("r9.png") + "\",\"" + image("r8.png?x=1") + "\"]}");
        host.run(500);
        assertEquals(0, ShareDialog.shares.size());
        // None of the native shares may have started a chooser; null means nothing was started at
        // all.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).peekNextStartedActivityForResult();
        assertTrue(started == null || !Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        // A non-image URL is accepted as a link share: callback type 12 reports shareResult 0, and
        // the first recorded share is of kind link.
        host.call("shareFacebookPathOrUrl", "{\"shareFacebookPathOrUrl\":\"http://127.0.0.1:18080/privacy\"}");
        assertEquals(0, host.await(12, 3000).getInt("shareResult"));
        assertEquals("link", ShareDialog.shares.get(0).kind);
    }
}
