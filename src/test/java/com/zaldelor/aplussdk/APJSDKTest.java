/*
 * Checks APJSDK.checkNewIntent before the SDK is initialised, reading the recorded notification
 * tap back from the global string store. The SDK is reset before each test.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJSDKTest {

    @Before
    public void setUp() {
        UnityHost.resetSdk();
    }

    private static String tap(Intent intent) {
        // Clearing the key first makes each call's result independent of the one before; an empty
        // string afterwards means no tap was recorded.
        APJLocalUtil.saveGlobalString("Notify_Event_Key", "");
        APJSDK.checkNewIntent(intent);
        return APJLocalUtil.getGlobalString("Notify_Event_Key", "");
    }

    // checkNewIntent before init: a tap is recorded (kept for init) when any extra key contains the push marker, else none
    @Test
    public void notificationTapDetectedByMarkerKey() {
        assertEquals("receive", tap(new Intent().putExtra("from", "1").putExtra("x.google.delivered_priority.y", 1)));
        // The marker appears only in a value here, not in a key, so nothing is recorded.
        assertEquals("", tap(new Intent().putExtra("priority", "google.delivered_priority")));
        assertEquals("", tap(new Intent()));
        assertEquals("", tap(null));
    }
}
