/*
 * Runs APJRequest.post against a local HttpServer whose path selects the reply: /drop closes
 * without answering, /status answers 503, /refuse answers a nonzero code, and any other path
 * answers code 0. The handler records every X-Nonce plus the last request's headers and body. The
 * signature test replays these to a separate server on port 18080 to see the signature checked
 * there.
 */
package com.zaldelor.aplussdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zaldelor.aplussdk.JobSteps;
import com.zaldelor.aplussdk.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class APJRequestTest {
    private UnityHost host;
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread; a copy-on-write list
     * lets both threads use it.
     */
    private final List<String> nonces = new CopyOnWriteArrayList<>();
    private Headers headers;
    private byte[] body;

    @Before
    public void setUp() throws Exception {
        host = new UnityHost(s -> { });
        // Port 0 lets the system choose a free port, which post reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            nonces.add(ex.getRequestHeaders().getFirst("X-Nonce"));
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            // Closing the exchange without sending response headers leaves the client with a
            // failed connection, the one case the retry test expects to be retried.
            if (path.equals("/drop")) {
                ex.close();
                return;
            }
            byte[] out = (path.equals("/refuse") ? "{\"code\":10012,\"msg\":\"wrong code\"}" : "{\"code\":0}").getBytes();
            ex.sendResponseHeaders(path.equals("/status") ? 503 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object post(String path, Map<String, Object> params) {
        // The anonymous callback can only assign into an effectively final holder, so a
        // one-element array carries whichever model arrives.
        Object[] result = new Object[1];
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        APJRequest.post(url, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel responseModel) {
                result[0] = responseModel;
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                result[0] = errorModel;
            }
        });
        return JobSteps.until(host, () -> result[0]);
    }

    private static int replay(Headers headers, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/user/v3/passport_verify_code").openConnection();
        conn.setRequestMethod("POST");
        for (String name : headers.keySet()) {
            // Only X- headers, Accept and Content-type are copied, so X-Nonce and the other X-
            // headers go along while connection-specific headers are left to HttpURLConnection.
            if (name.startsWith("X-") || name.equals("Accept") || name.equals("Content-type")) {
                conn.setRequestProperty(name, headers.getFirst(name));
            }
        }
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code");
    }

    // signing: the server accepts the request as signed and refuses it with a changed body
    @Test
    public void signature() throws Exception {
        // A random address keeps the request body different on each run.
        String email = "sig-" + UUID.randomUUID().toString().substring(0, 8) + "@test.dev";
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("codeType", "1");
        assertTrue(post("/api/user/v3/passport_verify_code", params) instanceof APJResponseModel);
        String sent = new String(body, StandardCharsets.UTF_8);
        // The tampered body, with an x added before the address, is replayed first and must get
        // 10001; the unchanged body with the same headers then gets 0.
        assertEquals(10001, replay(headers, sent.replace(email, "x" + email)));
        assertEquals(0, replay(headers, sent));
    }

    // retry and errors: only a failed connection is retried (3 attempts); HTTP status and server codes fail at once
    @Test
    public void retryAndErrors() {
        APJErrorModel dropped = (APJErrorModel) post("/drop", new HashMap<>());
        assertEquals(APJRequest.RequestErrorCode, dropped.getErrorCode());
        // Three distinct nonces show three attempts, each sent with a fresh nonce.
        assertEquals(3, new HashSet<>(nonces).size());
        nonces.clear();
        APJErrorModel status = (APJErrorModel) post("/status", new HashMap<>());
        assertEquals(503, status.getErrorCode());
        assertTrue(status.getErrorMsg(), status.getErrorMsg().startsWith("503: "));
        APJErrorModel refused = (APJErrorModel) post("/refuse", new HashMap<>());
        assertEquals(10012, refused.getErrorCode());
        assertEquals("wrong code", refused.getErrorMsg());
        // One request each to /status and /refuse arrived, so neither was retried.
        assertEquals(2, nonces.size());
    }
}
