// Stand-in for Alibaba Cloud Public DNS's DNSResolver (no Alibaba DNS service on this machine): resolves through the
// system resolver and caches the addresses per host.
package com.alibaba.pdns;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DNSResolver {
    private static final String TAG = "DNSResolver";
    private static final DNSResolver instance = new DNSResolver();

    // Resolved addresses per host name.
    public static final Map<String, String[]> cache = new ConcurrentHashMap<>();
    // The settings given (accountId, accessKeyId, schemaType, enableLocalDns, keepAliveDomains, timeout).
    public static final Map<String, Object> settings = new ConcurrentHashMap<>();

    private DNSResolver() {
    }

    public static void Init(Context context, String accountId, String accessKeyId, String accessKeySecret) {
        settings.put("accountId", accountId);
        settings.put("accessKeyId", accessKeyId);
        Log.i(TAG, "Init accountId=" + accountId);
    }

    public static DNSResolver getInstance() {
        return instance;
    }

    public void preLoadDomains(String[] domains) {
        Log.i(TAG, "preLoadDomains " + Arrays.toString(domains));
        new Thread(() -> {
            for (String host : domains) {
                resolve(host);
            }
        }, "DNSResolver-preload").start();
    }

    public static void setSchemaType(String schemaType) {
        settings.put("schemaType", schemaType);
    }

    public static void setEnableLocalDns(boolean enable) {
        settings.put("enableLocalDns", enable);
    }

    public static void setKeepAliveDomains(String[] domains) {
        settings.put("keepAliveDomains", domains.clone());
    }

    public static void setTimeout(int seconds) {
        settings.put("timeout", seconds);
    }

    // Entries never expire here, so isAllowExp changes nothing. A host not cached yet is resolved on the calling thread.
    public String[] getIpsByHostFromCache(String host, boolean isAllowExp) {
        String[] ips = cache.get(host == null ? "" : host);
        return ips != null ? ips.clone() : resolve(host);
    }

    private static String[] resolve(String host) {
        // The system resolver answers an empty name with the loopback address; that is no host.
        if (host == null || host.isEmpty()) return null;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            cache.put(host, ips);
            Log.i(TAG, host + " -> " + Arrays.toString(ips));
            return ips.clone();
        } catch (UnknownHostException e) {
            Log.w(TAG, "cannot resolve " + host + ": " + e.getMessage());
            return null;
        }
    }
}
