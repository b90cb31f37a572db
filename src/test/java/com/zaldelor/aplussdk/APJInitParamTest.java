package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJRegionType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class APJInitParamTest {

    public static Application withConfig(Object... keysAndValues) throws Exception {
        Application real = RuntimeEnvironment.getApplication();
        JSONObject config;
        try (InputStream in = real.getAssets().open("apj_sdk_config.json")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        byte[] bytes = config.toString().getBytes(StandardCharsets.UTF_8);
        File apk = new File(real.getCacheDir(), "config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry entry = new ZipEntry("assets/apj_sdk_config.json");
            CRC32 crc = new CRC32();
            crc.update(bytes);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bytes.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(bytes);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new Application() {
            {
                attachBaseContext(real);
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static APJInitParam load(Object... keysAndValues) throws Exception {
        APJDeviceUtil.application = withConfig(keysAndValues);
        return APJInitParam.getConfigParam();
    }

    @After
    public void tearDown() {
        APJDeviceUtil.application = null;
    }

    // APJInitParam: every required value and the environment / age-limit rules reject the whole config
    @Test
    public void configChecks() throws Exception {
        APJInitParam shipped = load();
        assertNotNull(shipped);
        assertTrue(shipped.isRelease());
        assertEquals(APJRegionType.EUR, shipped.getRegionType());
        for (String key : new String[]{"appKey", "appChannelKey", "appChannelSecret", "appChannelId", "googleBase64Key",
                "privacyPolicyUrl", "userAgreementUrl", "googleServerClientId"}) {
            assertNull(key, load(key, " "));
        }
        assertNull(load("environment", "Release"));
        assertNull(load("environment", ""));
        assertFalse(load("environment", "test").isRelease());
        assertNull(load("isCR", true, "isCREnableAgeLimit", true, "openJapanAgeLimit", true));
        assertNull(load("isCREnableAgeLimit", true));
        assertNotNull(load("isCR", true, "isCREnableAgeLimit", true));
    }
}
