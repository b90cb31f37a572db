package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;

import com.zaldelor.aplussdk.base.network.APJUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJUrlsTest {

    @After
    public void reloadConfig() {
        UnityHost.resetSdk();
    }

    // getHost: release uses the configured sdkUrl, else the CR or the APJ host; a test environment always the staging host
    @Test
    public void hostByConfig() {
        UnityHost.resetSdk();
        assertEquals("http://127.0.0.1:18080", APJUrls.getHost());
        UnityHost.config("sdkUrl", "");
        assertEquals(APJUrls.APJ_Host, APJUrls.getHost());
        UnityHost.config("isCR", true);
        assertEquals(APJUrls.CR_Host, APJUrls.getHost());
        UnityHost.config("sdkUrl", "http://127.0.0.1:18080");
        UnityHost.config("environment", "test");
        assertEquals("https://sdk-staging.studio.example", APJUrls.getHost());
    }
}
