/*
 * Reports device facts to its caller: the network type as a NETWORK_ code, the battery level and
 * charging state, and a rough emulator check. The battery values come from a BatteryReceiver that
 * RegisterReceiver installs, so they stay at their defaults until a battery broadcast arrives. The
 * network type is worked out fresh on each call, from ConnectivityManager and, for cellular
 * networks, TelephonyManager. The emulator check combines build ABI and model tests with a scan of
 * /proc/cpuinfo.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class NativeUtil {
    private Context mContext;
    private BatteryReceiver mBatteryReceiver;
    /**
     * -1 means no broadcast with both a level and a scale has been received yet.
     */
    private int mCurrentBatteryLevel = -1;
    private boolean mIsCharging = false;
    public static final String TAG = "[sdk]";
    // 网络类型常量定义
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;     // 移动数据网络
    public static final int NETWORK_MOBILE_4G = 4;  // 4G
    public static final int NETWORK_MOBILE_3G = 3;  // 3G
    public static final int NETWORK_MOBILE_5G = 5;  // 5G
    /**
     * Same value as NETWORK_MOBILE, so a result of 2 cannot tell the two apart.
     */
    public static final int NETWORK_MOBILE_2G = 2;  // 2G

    public NativeUtil(Context context) {
        mContext = context;
    }

    /**
     * On Android 10 and later, only the active network is checked. A transport other than Wi-Fi or
     * cellular, such as Ethernet, gives NETWORK_NONE.
     */
    public int GetNetworkStatus() {
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (connectivityManager == null) {
            return NETWORK_NONE;
        }
        
        // 使用新的 API 检测网络类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return NETWORK_NONE;
            }
            
            NetworkCapabilities capabilities = 
                connectivityManager.getNetworkCapabilities(activeNetwork);
            
            if (capabilities == null) {
                return NETWORK_NONE;
            }
            
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NETWORK_WIFI;
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return getCellularNetworkType(mContext);
            }
        } else {
            // 使用旧的 API（保持兼容性）
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities capabilities = 
                    connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && 
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return NETWORK_WIFI;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return getCellularNetworkType(mContext);
                    }
                }
            }
        }
        
        return NETWORK_NONE;
    }
    
    /**
     * 获取移动网络的具体类型（2G/3G/4G/5G）
     * @param context 上下文
     * @return 返回基础网络类型常量
     */
    private int getCellularNetworkType(Context context) {
        // Any case it cannot classify returns NETWORK_MOBILE_5G: no TelephonyManager, a missing
        // permission, or an unmapped type. So 5 means "cellular, not known as 2G/3G/4G" as well as
        // real 5G.
        TelephonyManager telephonyManager = 
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        if (telephonyManager == null) {
            return NETWORK_MOBILE_5G; // 默认返回5G
        }
        
        int networkType;
        // From Android 11, getDataNetworkType needs READ_PHONE_STATE. Without that grant, the
        // method returns 5 without querying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) 
                != PackageManager.PERMISSION_GRANTED) {
                return NETWORK_MOBILE_5G;
            }
            networkType = telephonyManager.getDataNetworkType();
        } else {
            networkType = telephonyManager.getNetworkType();
        }
        
        // Example: HSPAP maps to 3 and LTE maps to 4. NR and NETWORK_TYPE_UNKNOWN both reach the
        // default and give 5.
        switch (networkType) {
            // 2G 网络类型
            case TelephonyManager.NETWORK_TYPE_GPRS:        // 2G
            case TelephonyManager.NETWORK_TYPE_EDGE:        // 2G
            case TelephonyManager.NETWORK_TYPE_CDMA:        // 2G
            case TelephonyManager.NETWORK_TYPE_1xRTT:       // 2G
            case TelephonyManager.NETWORK_TYPE_IDEN:        // 2.5G
                return NETWORK_MOBILE_2G;
                
            // 3G 网络类型
            case TelephonyManager.NETWORK_TYPE_UMTS:        // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:      // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A:      // 3G
            case TelephonyManager.NETWORK_TYPE_HSDPA:       // 3G
            case TelephonyManager.NETWORK_TYPE_HSUPA:       // 3G
            case TelephonyManager.NETWORK_TYPE_HSPA:        // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_B:      // 3G
            case TelephonyManager.NETWORK_TYPE_EHRPD:       // 3.5G
            case TelephonyManager.NETWORK_TYPE_HSPAP:       // 3.5G
                return NETWORK_MOBILE_3G;
                
            // 4G 网络类型
            case TelephonyManager.NETWORK_TYPE_LTE:         // 4G
                return NETWORK_MOBILE_4G;
                
            default:
                return NETWORK_MOBILE_5G; // 默认返回5G
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
     * right after registration and fills both fields.
     */
    public void RegisterReceiver() {
        mBatteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(mBatteryReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. Any
     * exception here is printed and swallowed.
     */
    public void UnregisterReceiver() {
        try {
            mContext.unregisterReceiver(mBatteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and writes the outer instance's battery fields, which the getters
     * then return.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                
                if (level != -1 && scale != -1) {
                    // The division is done in float and then truncated: level 3 with scale 4 gives
                    // 0.75 * 100 = 75. A missing extra leaves the previous value.
                    mCurrentBatteryLevel = (int)((level / (float)scale) * 100);
                }
                
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging. Discharging, not charging, unknown, or a
                // missing status (-1) all give false.
                mIsCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                              status == BatteryManager.BATTERY_STATUS_FULL);
            }
        }
    }

    public int GetCurrentBatteryLevel() {
        return mCurrentBatteryLevel;
    }

    public boolean IsCharging() {
        return mIsCharging;
    }

    /**
     * Returns "Unknown" when either check matches and an empty string otherwise. The score only
     * matters as zero or non-zero, so one hit is enough.
     */
    public String GetEmulatorBrand() {
        int score = 0;
        if (checkDeviceInfo()) score++;
        if (checkCpuInfo()) score++;

        if (score > 0) {
            return "Unknown";
        } else {
            return "";
        }
    }

    /**
     * Logs the build fields first, then tests only the primary ABI. "x86_64" matches through
     * "x86". The model test runs only when the ABI test fails.
     */
    public static boolean checkDeviceInfo() {
        Log.d(TAG, "设备厂商：" + Build.MANUFACTURER);
        Log.d(TAG, "设备型号：" + Build.MODEL);
        Log.d(TAG, "Android 版本：" + Build.VERSION.RELEASE);
        Log.d(TAG, "API 级别：" + Build.VERSION.SDK_INT);
        Log.d(TAG, "CPU 架构：" + Build.SUPPORTED_ABIS[0]);
        Log.d(TAG, "系统版本号：" + Build.DISPLAY);

        String cpuABI = Build.SUPPORTED_ABIS[0].toLowerCase();
        if (cpuABI.contains("x64") || cpuABI.contains("x86")) {
            return true; // 模拟器通常使用 x86 或 x64 CPU 架构
        }else{
            if (Build.MODEL.toLowerCase().contains("sdk")) {
                return true; // 模拟器通常包含 "sdk" 在型号中
            }
        }
        return false;
    }

    /**
     * Lower-cases each line and logs it before testing, and stops at the first line that holds any
     * listed word. An IOException is logged and counts as no match.
     */
    private static boolean checkCpuInfo() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();
                Log.d(TAG, "检测到可能的模拟器CPU特征: " + line);
                // 检查 CPU 特征中是否包含模拟器的特征
                if (line.contains("intel") || line.contains("amd") || 
                    line.contains("qemu") || line.contains("vmware") || 
                    line.contains("kvm") || line.contains("virtual")) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "读取CPU信息失败: " + e.getMessage());
        }
        return false;
    }
}
