/*
 * Sends POST requests to the API on a background thread and reports each result to an
 * APJRequestCallback on the main thread, retrying up to two times. post passes control to
 * postRequestWithRetry, which decides whether to use a DNS IP and calls postRequestRetry through a
 * wrapping callback that retries only RequestErrorCode failures, after a backoff delay.
 * postRequestRetry builds the URL and applies either the caller's headers or default headers
 * signed with getHeader and getSignDic. It then writes the body and turns an HTTP 200 reply into
 * an APJResponseModel. The static isUsingIpv4 flag is shared by all requests and flips after every
 * exception, so the next attempt asks APJHttpDns for the other address family.
 */
package com.zaldelor.aplussdk.base.network;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import net.aihelp.core.net.http.config.TlsSniSocketFactory;

import org.json.JSONObject;

public class APJRequest {
    /**
     * Reported only when postRequestRetry throws, and it is the only error code that shouldRetry
     * accepts.
     */
    public static final int RequestErrorCode = -1000;
    /**
     * Counts retries, not attempts, so a request is sent at most three times.
     */
    private static final int MAX_RETRY_COUNT = 2;
    private static final long INITIAL_RETRY_DELAY = 500;
    private static final long MAX_RETRY_DELAY = 2000;
    public static boolean isUsingIpv4 = true;
    /**
     * Map keys under which getSignDic returns the signed header list and the string to sign.
     */
    private static String willSignKeys = "willSignKeys";
    private static String willSignStrings = "willSignStrings";

    public static void post(String requestUrl, Map<String, Object> param, APJRequestCallback callBack) {
        APJDeviceUtil.subThread(() -> {
            postRequestWithRetry(requestUrl, null, param, callBack, 0);
        });
    }

    public static void post(String requestUrl, Map<String, String> headerParam, Map<String, Object> param, APJRequestCallback callBack) {
        APJDeviceUtil.subThread(() -> {
            postRequestWithRetry(requestUrl, headerParam, param, callBack, 0);
        });
    }

    /**
     * A URL starting with "http" is absolute and never uses a DNS IP; a path uses one only if
     * APJHttpDns has an address of the family that isUsingIpv4 currently selects.
     */
    private static boolean hasDnsIp(String requestUrl) {
        if (requestUrl.startsWith("http")) {
            return false;
        }
        return APJHttpDns.hasIp(isUsingIpv4);
    }

    private static Map<String, String> getHeader() {
        // The sorted map fixes the order of the X- headers that getSignDic walks, for example
        // X-AccessToken, X-Channel-Key, X-Key, X-Nonce, X-Timestamp, X-Version, so client and
        // server build the same signing string.
        Map<String, String> header = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2); // 默认按字典序升序排序
            }
        });
        // The timestamp and nonce are new on every call, so each attempt, retries included,
        // carries a new signature.
        header.put("X-Timestamp", String.valueOf(System.currentTimeMillis()));
        header.put("X-Nonce", APJStringUtil.getUUID());
        header.put("Apj-Agent", "APJ-ANDROID-SDK-UA");
        header.put("X-Key", APJHttp.getSdkParam().getAppKey());
        header.put("X-Channel-Key", APJHttp.getSdkParam().getAppChannelKey());
        header.put("X-Version", "1");
        header.put("Accept", "application/json; charset=utf-8");
        header.put("Content-Type", "application/json");
        String accessToken = APJUserModel.accessToken();
        // The token is sent only when present, and because its name starts with "X-" it is also
        // included in the signature.
        if (!APJStringUtil.isEmpty(accessToken)) {
            header.put("X-AccessToken", accessToken);
        }
        return header;
    }

    /**
     * Builds "POST&<Accept>&X-A:v&X-B:v&<path>&<query>&<base64 body>"; for path "/v1/login", no
     * query and null param, the string ends in "X-Version:1&/v1/login&&".
     */
    private static Map<String, Object> getSignDic(URL url, Map<String, String> headerParam, Map<String, Object> param) {
        Map<String, Object> dic = new HashMap<>();
        StringBuilder headerKeys = new StringBuilder();
        StringBuilder signString = new StringBuilder();
        try {
            String httpMethod = "POST";
            signString.append(httpMethod).append("&");
            signString.append(headerParam.get("Accept")).append("&");
            for (String key : headerParam.keySet()) {
                if (key.startsWith("X-")) {
                    headerKeys.append(key).append(",");
                    signString.append(String.format(Locale.CHINA, "%s:%s", key, headerParam.get(key))).append("&");
                }
            }
            // 删除最后的逗号和&
            headerKeys.deleteCharAt(headerKeys.length() - 1);
            // Dropping the trailing separators requires at least one X- header, which getHeader
            // always supplies; if a step throws, the catch below logs it and whatever has been
            // built so far is still returned.
            signString.deleteCharAt(signString.length() - 1);
            // 添加路径
            signString.append("&").append(url.getPath());
            String queryParams = "";
            if (url.getQuery() != null) {
                queryParams = url.getQuery();
            }
            signString.append("&").append(queryParams);
            signString.append("&");
            if (param != null) {
                // 签名 body
                JSONObject bodyObject = new JSONObject(param);
                // The body is signed as the Base64 of its JSON text, whatever encoding
                // postRequestRetry later chooses for the body it writes.
                signString.append(APJStringUtil.getBase64((bodyObject.toString())));
            }
            // 内容没有了就不加
        } catch (Exception e) {
            APJDeviceUtil.print("getSignDic失败：" + e.getMessage());
            e.printStackTrace();
        }
        dic.put(willSignKeys, headerKeys.toString());
        dic.put(willSignStrings, signString.toString());
        return dic;
    }

    private static void postRequestWithRetry(final String requestUrl, final Map<String, String> headerParam,
                                             final Map<String, Object> param, final APJRequestCallback callBack, final int retryCount) {
        // hasDnsIp is checked again on each attempt, so a retry may switch between the domain and
        // an IP, or to the other address family after isUsingIpv4 has flipped.
        postRequestRetry(hasDnsIp(requestUrl), requestUrl, headerParam, param, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel model) {
                callBack.onSuccess(model);
            }
            @Override
            public void onFail(APJErrorModel errorModel) {
                // HTTP error statuses and server-reported codes go straight to the caller; only
                // exceptions inside postRequestRetry are retried.
                if (shouldRetry(errorModel, retryCount)) {
                    long delay = calculateBackoffDelay(retryCount);
                    APJDeviceUtil.print(String.format(Locale.CHINA, "请求失败，准备进行第 %d 次重试，延迟 %d ms", retryCount + 1, delay));
                    // This callback runs on the main thread, so the backoff sleep moves to a new
                    // background thread rather than blocking it.
                    APJDeviceUtil.subThread(() -> {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        postRequestWithRetry(requestUrl, headerParam, param, callBack, retryCount + 1);
                    });
                } else {
                    callBack.onFail(errorModel);
                }
            }
        });
    }

    private static boolean shouldRetry(APJErrorModel errorModel, int retryCount) {
        if (retryCount >= MAX_RETRY_COUNT) {
            return false;
        }
        int errorCode = errorModel.getErrorCode();
        return errorCode == RequestErrorCode;
    }

    /**
     * Retry 0 waits 500 ms plus 0–499 ms of jitter, and retry 1 waits 1000 ms plus jitter; the
     * 2000 ms cap is never reached because shouldRetry stops at a count of 2.
     */
    private static long calculateBackoffDelay(int retryCount) {
        // 指数退避算法计算延迟时间
        long delay = (long) Math.pow(2, retryCount) * INITIAL_RETRY_DELAY;
        // 随机抖动
        long jitter = (long) (Math.random() * INITIAL_RETRY_DELAY);
        // 基础延迟不超过最大值，再加上抖动
        return Math.min(delay, MAX_RETRY_DELAY) + jitter;
    }

    private static void postRequestRetry(boolean hasDnsIp, String requestUrl, Map<String, String> headerParam, Map<String, Object> param, APJRequestCallback callBack) {
        ByteArrayOutputStream os = null;
        InputStream is = null;
        String requestParam = "";
        try {
            URL url;
            if (hasDnsIp) {
                String ip = APJHttpDns.getIp(isUsingIpv4);
                url = requestUrl.startsWith("http") ? new URL(requestUrl) : new URL("https://" + ip + requestUrl);
            } else {
                url = requestUrl.startsWith("http") ? new URL(requestUrl) : new URL(APJUrls.getHost() + requestUrl);
            }
            APJDeviceUtil.print(url.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // 对 DNS IP 访问增强（设置正确的 Host 头以通过服务器验证）
            if (hasDnsIp) {
                // The server sees the domain in the Host header rather than the IP that appears in
                // the URL.
                conn.setRequestProperty("Host", APJUrls.getDomain());

                // 如果是 HTTPS
                if (conn instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                    SSLSocketFactory sslSocketFactory = new TlsSniSocketFactory(httpsConn);
                    httpsConn.setSSLSocketFactory(sslSocketFactory);
                    // Checks the certificate against the domain instead of the IP host in the URL,
                    // which the default verifier would compare against.
                    httpsConn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                            return hv.verify(APJUrls.getDomain(), sslSession);
                        }
                    });
                }
            }
            // Caller-supplied headers are sent as they are and get no signature; only the
            // default-header branch adds X-Signature-Headers and X-Signature.
            if (headerParam != null) {
                for (Map.Entry<String, String> entry : headerParam.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            } else {
                Map<String, String> headers = getHeader();
                for (String key : headers.keySet()) {
                    conn.setRequestProperty(key, headers.get(key));
                }
                // The signature uses the final URL, so its path and query match what is actually
                // sent; the signing string is hashed with HMAC-SHA256 keyed by the channel secret
                // and then Base64-encoded.
                Map<String, Object> signDic = getSignDic(url, headers, param);
                conn.setRequestProperty("X-Signature-Headers", Objects.requireNonNull(signDic.get(willSignKeys)).toString());
                conn.setRequestProperty("X-Signature", APJStringUtil.hmacSha256AndBase64(Objects.requireNonNull(signDic.get(willSignStrings)).toString(), APJHttp.getSdkParam().getAppChannelSecret()));
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.connect();
            // The host decides the body format: URL-encoded parameters for this host and JSON for
            // all others.
            if (url.getHost().contains("api.elbenia.com")) {
                requestParam = APJStringUtil.urlParamsFromMap(param);
            } else {
                requestParam = APJStringUtil.jsonFromMap(param);
            }

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
            osw.write(requestParam);
            osw.flush();
            osw.close();

            final int code = conn.getResponseCode();
            // Response headers are gathered only for the non-release log line below.
            StringBuilder responseHeaders = new StringBuilder();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                responseHeaders.append(String.format(Locale.CHINA, "%s = %s \n", e.getKey(), e.getValue()));
            }
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                os = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int hasRead;
                while ((hasRead = is.read(buff)) != -1) {
                    os.write(buff, 0, hasRead);
                }
                // Decodes the body with the platform default charset.
                String result = os.toString();
                APJInitParam initParam = APJHttp.getSdkParam();
                // Release builds log only the result and leave out the URL, parameters and
                // headers.
                if (initParam != null && initParam.isRelease()) {
                    APJDeviceUtil.print(String.format(Locale.CHINA,"请求成功: \nresult: %s", result));
                } else {
                    APJDeviceUtil.print(String.format(Locale.CHINA,"请求成功: %s\nparam: %s\n\nheaders: %s \nresult: %s", url, requestParam, responseHeaders.toString(), result));
                }
                final APJResponseModel responseModel = new APJResponseModel(result, url.toString());
                // A 200 reply still fails when the body's code is not 0; that failure carries the
                // server's code and msg, which is not RequestErrorCode, so it is not retried.
                APJDeviceUtil.mainThread(() -> {
                    if (responseModel.isSuccess()) {
                        callBack.onSuccess(responseModel);
                    } else {
                        callBack.onFail(new APJErrorModel(responseModel.getCode(), responseModel.getServiceMsg()));
                    }
                });
            } else {
                // refreshIp returns at once if the list already has entries, so this only fills a
                // list that is still empty; the HTTP status becomes the error code.
                APJHttpDns.refreshIp();
                APJInitParam initParam = APJHttp.getSdkParam();
                if (initParam == null || !initParam.isRelease()) {
                    APJDeviceUtil.print(String.format(Locale.CHINA,"请求失败else: \n ResponseCode=%d, ResponseMessage=%s", code, conn.getResponseMessage()));
                }
                APJDeviceUtil.mainThread(() -> {
                    callBack.onFail(new APJErrorModel(code));
                });
            }
        } catch (Exception e) {
            APJHttpDns.refreshIp();
            // Flips the address family so the retry asks APJHttpDns for the other kind of address.
            if (isUsingIpv4) {
                isUsingIpv4 = false;
            } else {
                isUsingIpv4 = true;
            }
            APJDeviceUtil.print("请求失败cache：" + e.getMessage());
            e.printStackTrace();
            APJDeviceUtil.mainThread(() -> {
                callBack.onFail(new APJErrorModel(RequestErrorCode));
            });

        } finally {
            // Closes only the response streams; the request writer has already been closed after
            // the body was written.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                APJDeviceUtil.print("请求失败finally：" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
