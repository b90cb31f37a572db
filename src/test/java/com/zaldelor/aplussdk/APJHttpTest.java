package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.bridge.unity.APJUnityCallbackHolder;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class APJHttpTest {
    private static final String SERVER_TOKEN_URL = "http://127.0.0.1:18080/auth/v1/token";
    private final List<String> results = new CopyOnWriteArrayList<>();
    private volatile String benefits;
    private HttpServer tokens;

    @Before
    public void setUp() throws Exception {
        UnityHost.resetSdk();
        UnityHost.server();
        APJUnityCallbackHolder.getInstance().setCallback(results::add);
        APJHttp.setSdkCallback(APJUnityCallbackHolder.getInstance());
        APJLocalUtil.saveGlobalString("cr_refresh_token_key", "refresh-" + System.nanoTime());
        APJLocalUtil.saveGlobalString("cr_client_id_key", "apjdemo");
        tokens = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokens.createContext("/", ex -> {
            String claims = "{\"sub\":\"cr1\"" + (benefits == null ? "" : ",\"benefits\":" + benefits) + "}";
            String jwt = b64("{\"alg\":\"none\"}") + "." + b64(claims) + ".sig";
            byte[] body = ("{\"access_token\":\"" + jwt + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        tokens.start();
    }

    @After
    public void tearDown() {
        tokens.stop(0);
        APJUrls.CRRefreshTokenUrl_CR = SERVER_TOKEN_URL;
        PaymentKit.uninstall();
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private JSONObject next(int type) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String r : results) {
                JSONObject o = new JSONObject(r);
                if (o.getInt("type") == type) {
                    results.remove(r);
                    return new JSONObject(o.getString("json"));
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no callback " + type + " in " + results);
    }

    // refreshCrToken: the highest benefit in the CR token sets the VIP level (both spellings); none -> 2
    @Test
    public void vipLevelFromTokenBenefits() throws Exception {
        APJUrls.CRRefreshTokenUrl_CR = "http://127.0.0.1:" + tokens.getAddress().getPort() + "/auth/v1/token";
        String[][] cases = {{"[\"cr_premium\",\"cr_fan_pack\",\"cr_premium_plus\"]", "5"}, {"[\"PremiumPlus\"]", "5"},
                {"[\"Premium\",\"FanPack\"]", "4"}, {"[\"cr_fan_pack\"]", "4"}, {"[\"cr_premium\"]", "3"},
                {"[\"Premium\"]", "3"}, {"[\"other\"]", "2"}, {"[]", "2"}, {null, "2"}};
        for (String[] c : cases) {
            benefits = c[0];
            APJHttp.refreshCrToken();
            assertEquals(c[0], Integer.parseInt(c[1]), next(15).getInt("userVipType"));
        }
    }

    // refreshCrToken: a refresh token the CR server refuses, or none stored, gives -1
    @Test
    public void vipLevelOnTokenFailure() throws Exception {
        APJUrls.CRRefreshTokenUrl_CR = SERVER_TOKEN_URL;
        APJHttp.refreshCrToken();
        assertEquals(-1, next(15).getInt("userVipType"));
        APJLocalUtil.saveGlobalString("cr_refresh_token_key", "");
        APJHttp.refreshCrToken();
        assertEquals(-1, next(15).getInt("userVipType"));
    }

    // setBirthday: a date APJStringUtil.isBirthDate refuses is answered locally with no request; valid ones are sent
    @Test
    public void setBirthdayChecksDateLocally() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] bad = {null, "", "2000011", "200001011", "2000-1-1", "20001301", "20000001", "20000100", "20000132",
                "18991231", (year + 1) + "0101", (year - 101) + "1231"};
        for (String date : bad) {
            APJHttp.setBirthday(date);
            assertEquals(date, "error birthday date", next(21).getString("msg"));
        }
        for (String date : new String[]{"20000231", (year - 100) + "0101", year + "1231"}) {
            APJHttp.setBirthday(date);
            assertEquals(date, "request fail", next(21).getString("msg"));
        }
    }
}
