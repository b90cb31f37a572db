/*
 * Resolves the API domain to IP addresses through the DNSResolver library and keeps the result in
 * one static list, so requests can connect to an IP instead of the domain. init configures the
 * resolver and then schedules refreshIp. refreshIp fills the list from the resolver cache, but
 * only while the list is still null or empty. hasIp and getIp read the list and treat an entry
 * containing a colon as IPv6 and any other entry as IPv4.
 */
package com.zaldelor.aplussdk.base.network;

import com.alibaba.pdns.DNSResolver;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class APJHttpDns {
    private static final String AccountId = "YOUR_ACCOUNT_ID";
    private static final String SecretKey = "YOUR_SECRET_KEY";
    private static final String SecretId = "YOUR_SECRET_ID";
    /**
     * Null until the first lookup that returns addresses; once it holds entries, neither init nor
     * refreshIp replaces it.
     */
    private static List<String> ipList;

    /**
     * A filled list makes this a no-op, but a second call made before any lookup has succeeded
     * initialises the resolver again.
     */
    public static void init() {
        if (ipList != null && !ipList.isEmpty()) {
            // 已经init 过了
            return;
        }
        APJDeviceUtil.print("初始化 APJHttpDns");
        DNSResolver.Init(APJDeviceUtil.getApplication(), AccountId, SecretId, SecretKey);
        // 预加载域名
        DNSResolver.getInstance().preLoadDomains(new String[]{APJUrls.getDomain()});
        // 设置默认连接协议
        DNSResolver.setSchemaType("https");
        // 开启本地dns
        DNSResolver.setEnableLocalDns(true);
        // 设置保活域名列表
        DNSResolver.setKeepAliveDomains(new String[]{APJUrls.getDomain()});
        // 设置网络请求超时时间
        DNSResolver.setTimeout(3);
        // refreshIp reads only the resolver cache, so it runs 500 ms later, after the preload
        // request above has had that long to fill the cache.
        APJDeviceUtil.delay(500, APJHttpDns::refreshIp);
    }

    public static void refreshIp() {
        try {
            if (ipList != null && !ipList.isEmpty()) {
                // 已经获取过了
                return;
            }
            APJDeviceUtil.print("点击解析");
            String []ips = DNSResolver.getInstance().getIpsByHostFromCache(APJUrls.getDomain() ,true);
            // A null or empty answer leaves ipList unchanged, so a later refreshIp call looks
            // again.
            if (ips != null && ips.length > 0) {
                ipList = Arrays.asList(ips);
            }
            APJDeviceUtil.print("获取ip列表:" + ipList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasIp(boolean ipv4) {
        boolean found = false;
        if (ipList != null && !ipList.isEmpty()) {
            if (ipv4) {
                for (String ip : ipList) {
                    if (!ip.contains(":")) {
                        found = true;
                        break;
                    }
                }
            } else {
                for (String ip : ipList) {
                    if (ip.contains(":")) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns null when no entry of the requested family exists, so callers should check hasIp
     * first.
     */
    public static String getIp(boolean ipv4) {
        String real = null;
        if (ipList != null && !ipList.isEmpty()) {
            if (ipv4) {
                for (String ip : ipList) {
                    if (!ip.contains(":")) {
                        real = ip;
                        break;
                    }
                }
            } else {
                for (String ip : ipList) {
                    if (ip.contains(":")) {
                        // IPv6 literals are bracketed so they can be used as a URL host, for
                        // example "::1" becomes "[::1]".
                        real = "[" + ip + "]";
                        break;
                    }
                }
            }
        }
        return real;
    }
}
