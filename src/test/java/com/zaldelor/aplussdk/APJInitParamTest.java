/*
 * Tests that APJInitParam.getConfigParam validates the application config and returns null for the
 * whole config when any rule fails. load puts an application built by JobSteps.withConfig from key
 * and value pairs into APJDeviceUtil.application, and tearDown clears it so that later tests do
 * not read this config.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJRegionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJInitParamTest {

    private static APJInitParam load(Object... keysAndValues) throws Exception {
        APJDeviceUtil.application = JobSteps.withConfig(keysAndValues);
        return APJInitParam.getConfigParam();
    }

    @After
    public void tearDown() {
        APJDeviceUtil.application = null;
    }

    // APJInitParam: every required value and the environment / age-limit rules reject the whole config
    @Test
    public void configChecks() throws Exception {
        // With no overrides the config is valid, a release build with region EUR.
        APJInitParam shipped = load();
        assertNotNull(shipped);
        assertTrue(shipped.isRelease());
        assertEquals(APJRegionType.EUR, shipped.getRegionType());
        for (String key : new String[]{"appKey", "appChannelKey", "appChannelSecret", "appChannelId", "googleBase64Key",
                "privacyPolicyUrl", "userAgreementUrl", "googleServerClientId"}) {
            // A single space for any one required key is enough to reject the config.
            assertNull(key, load(key, " "));
        }
        // "Release" as the environment is rejected, while "test" is accepted as a non-release
        // build.
        assertNull(load("environment", "Release"));
        assertFalse(load("environment", "test").isRelease());
        // Enabling the age limit needs isCR, and it cannot be combined with openJapanAgeLimit.
        assertNull(load("isCR", true, "isCREnableAgeLimit", true, "openJapanAgeLimit", true));
        assertNull(load("isCREnableAgeLimit", true));
        assertNotNull(load("isCR", true, "isCREnableAgeLimit", true));
    }
}
