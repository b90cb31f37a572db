/*
 * Tests how APJHttp.refreshCrToken turns a token response into the userVipType value the host
 * receives. setUp starts the job steps and stores a client id and a refresh token made unique with
 * System.nanoTime. It then starts a local HttpServer on a free port that answers every path with
 * an access token. The token's payload always has a "sub" claim and adds a "benefits" array only
 * while the benefits field is set.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class APJHttpTest {
    private UnityHost host;
    /**
     * Volatile because the server handler reads it on the server's own thread for each request.
     */
    private volatile String benefits;
    private HttpServer tokens;

    @Before
    public void setUp() throws Exception {
        host = JobSteps.start();
        APJLocalUtil.saveGlobalString("cr_refresh_token_key", "refresh-" + System.nanoTime());
        APJLocalUtil.saveGlobalString("cr_client_id_key", "apjdemo");
        // Port 0 lets the system pick a free port, which the test reads back through getAddress
        // when it builds the URL.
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
    }

    private static String b64(String s) {
        // Encodes URL-safe, without padding or line breaks, the form used for the segments of a
        // JWT.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    // refreshCrToken: the highest benefit in the CR token sets the VIP level (both spellings); none -> 2
    @Test
    public void vipLevelFromTokenBenefits() throws Exception {
        // The refresh URL is a static field, overwritten here with the local server's address.
        APJUrls.CRRefreshTokenUrl_CR = "http://127.0.0.1:" + tokens.getAddress().getPort() + "/auth/v1/token";
        // A mixed list gives the highest level: premium, fan pack and premium plus together give
        // 5.
        String[][] cases = {{"[\"cr_premium\",\"cr_fan_pack\",\"cr_premium_plus\"]", "5"}, {"[\"PremiumPlus\"]", "5"},
                {"[\"Premium\",\"FanPack\"]", "4"}, {"[\"cr_fan_pack\"]", "4"}, {"[\"cr_premium\"]", "3"},
                {"[\"Premium\"]", "3"}, {null, "2"}};
        for (String[] c : cases) {
            benefits = c[0];
            APJHttp.refreshCrToken();
            // The case's benefits string serves as the assertion message, which is null for the
            // last case.
            assertEquals(c[0], Integer.parseInt(c[1]), host.await(15, 8000).getInt("userVipType"));
        }
    }

    // refreshCrToken: a refresh token the CR server refuses, or none stored, gives -1
    @Test
    public void vipLevelOnTokenFailure() throws Exception {
        APJHttp.refreshCrToken();
        assertEquals(-1, host.await(15, 8000).getInt("userVipType"));
        APJLocalUtil.saveGlobalString("cr_refresh_token_key", "");
        APJHttp.refreshCrToken();
        assertEquals(-1, host.await(15, 8000).getInt("userVipType"));
    }
}
