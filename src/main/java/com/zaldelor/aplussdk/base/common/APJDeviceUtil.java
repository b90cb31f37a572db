/*
 * Static helpers shared across the SDK: they track the current Activity and Application, run
 * callbacks on the main thread, on a small worker pool or after a delay, and report facts about
 * the device. Identifiers are derived once and then cached in global storage through APJLocalUtil:
 * the Android ID feeds the DID, and the DID feeds the PID, so later calls return the stored
 * values. Screen sizes are cached in static fields after the first nonzero read, and they depend
 * on getActivity() returning an Activity. getDeviceInfo gathers user, role, device and public IP
 * data into one model, starting the IP lookup on the worker pool when no IP is known yet.
 */
package com.zaldelor.aplussdk.base.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import cn.thinkingdata.analytics.TDAnalytics;

import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class APJDeviceUtil
{
    /**
     * Printed in the header of every message written by print.
     */
    public static  final String APJSDKVersion = "4.2.2";
    /**
     * Fallback for getActivity when the weakly held Activity is gone, finishing or destroyed; it
     * is returned without any lifecycle check of its own.
     */
    public static Activity currentActivity;
    public static Application application;
    /**
     * Holding the Activity weakly lets it be collected after it is destroyed; only setActivity
     * assigns it, and only with a non-null Activity.
     */
    private static WeakReference<Activity> mWeakRefActivity;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; both mainThread and
     * delay end up here.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached screen sizes in dp and px, where 0 means not measured yet, so each getter measures
     * again until it gets a nonzero value.
     */
    private static int width = 0;
    private static int widthPx = 0;
    private static int height = 0;
    private static int heightPx = 0;
    /**
     * Two core threads take tasks first, then up to 10 tasks wait in the queue, and extra threads
     * up to 4 start only once the queue is full; with 4 busy threads and 10 queued tasks, the
     * default policy makes execute throw RejectedExecutionException.
     */
    private static final Executor threadExecutor = new ThreadPoolExecutor(
            2, // corePoolSize
            4, // maxPoolSize
            10, // keepAliveTime
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(10) // workQueue
    );
    // One thread, so delays that fall due in order reach the main thread in that order.
    private static final ScheduledExecutorService scheduler =  Executors.newScheduledThreadPool(1);
    /**
     * Written by the worker task in requestIpAddress and read on other threads, hence volatile; an
     * empty string means no address has been fetched yet.
     */
    private static volatile String publicIP = "";

    /**
     * A null argument is logged and ignored, so the previous weak reference stays in place.
     */
    public static void setActivity(Activity activity) {
        if (activity == null) {
            APJDeviceUtil.print("Error: setActivity() Activity is null！");
            return;
        } else {
            APJDeviceUtil.print("setActivity 的 Activity: " + activity.toString());
        }
        mWeakRefActivity = new WeakReference<>(activity);
    }

    /**
     * Always posts, even when called on the main thread, so the callback runs on a later pass of
     * the message loop and not inline.
     */
    public static void mainThread(VCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callback();
            }
        });
    }

    /**
     * The pool has up to 4 threads, so callbacks sent here may run in parallel and in any order
     * relative to one another.
     */
    public static void subThread(VCallback callback) {
        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.callback();
            }
        });
    }

    /**
     * The value is in milliseconds; the scheduler thread waits that long and then posts to the
     * main thread, so the callback runs on the UI thread no earlier than value ms from now.
     */
    public static void delay(int value, VCallback callback) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    APJDeviceUtil.mainThread(callback::callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        scheduler.schedule(run, value, TimeUnit.MILLISECONDS);
    }

    /**
     * Wraps the message in a header that carries the SDK version and the name of the calling
     * thread, which helps tell worker-pool logs from main-thread logs.
     */
    public static void print(String message) {
        String msg = String.format(
                Locale.CHINA,
                "\n-----------APJLogger Start Version %s-----------%s\n\n%s\n\n-----------APJLogger End-----------\n",
                APJDeviceUtil.APJSDKVersion,
                Thread.currentThread().getName(),
                message
        );
        Log.d("APJSDKLogger", msg);
    }

    /**
     * True for a dialog whose activity finished or was destroyed while it showed. Such a dialog is
     * never dismissed, so a single-instance dialog must not count it as up.
     */
    public static boolean isOnGoneActivity(Dialog dialog) {
        // A null dialog, or a dialog with no owner Activity set, yields false.
        Activity owner = dialog == null ? null : dialog.getOwnerActivity();
        return owner != null && (owner.isFinishing() || owner.isDestroyed());
    }

    /**
     * Prefers the weakly held Activity while it is alive and not finishing; otherwise it returns
     * currentActivity when that is set. If both fail, it returns the weak Activity as it is, which
     * may be finishing, destroyed or null.
     */
    public static Activity getActivity() {
        Activity activity = null;
        if(mWeakRefActivity != null) {
            activity = mWeakRefActivity.get();
        }
        if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
           if(APJDeviceUtil.currentActivity != null) {
               APJDeviceUtil.print("getActivity 使用的currentActivity!!" + APJDeviceUtil.currentActivity.toString());
               return APJDeviceUtil.currentActivity;
           } else {
               APJDeviceUtil.print("Error: getActivity 是 null！");
           }
        }

        if(activity == null) {
            APJDeviceUtil.print("getActivity Error: getActivity 是 null");
        }
        return activity;
    }

    /**
     * Returns the cached Application if there is one; otherwise it asks ActivityThread for it
     * through reflection and caches a non-null result. Any failure is logged and leaves the result
     * null.
     */
    public static Application getApplication() {
        if(application != null)  {
            return application;
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Method getApplicationMethod = activityThreadClass.getMethod("getApplication");
            Application context = (Application) getApplicationMethod.invoke(currentActivityThread);
            if (context != null) {
                application = context;
            } else {
                APJDeviceUtil.print("getApplication 失败！");
            }
        } catch (Exception e) {
            APJDeviceUtil.print("getApplication 失败！Error:\n" + e.getMessage());
            e.printStackTrace();
        }
        return application;
    }

    public static String getDeviceBrand() {
        return Build.BRAND.toUpperCase();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion() {
        return  Build.VERSION.RELEASE;
    }

    /**
     * Example: an Android ID, the upper-case brand and the model are joined and hashed with MD5,
     * and the app channel id is put in front, giving "<channel>-<hash>". Once stored under
     * DID_Key, that value is returned unchanged, even if the channel id changes later.
     */
    public static String getDID() {
        String did;

        did = APJLocalUtil.getGlobalString("DID_Key", "");
        if(!APJStringUtil.isEmpty(did)) {
            return did;
        }

        did = getAndroidId() + getDeviceBrand() + getDeviceModel();
        did = APJStringUtil.md5(did);
        did = String.format("%s-%s", APJHttp.getSdkParam().getAppChannelId(), did);

        APJLocalUtil.saveGlobalString("DID_Key", did);

        return did;
    }

    /**
     * The DID is followed by the first-install time in milliseconds and then hashed with MD5. If
     * the package lookup throws, including when getApplication gave null, the PID is the hash of
     * the DID alone. Either result is stored and reused from then on.
     */
    public static String getPID() {
        Context context = getApplication();

        String pid = APJLocalUtil.getGlobalString("PID_Key", "");
        if(!APJStringUtil.isEmpty(pid)) {
            return pid;
        }

        pid = getDID();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long installTime = packageInfo.firstInstallTime;
            pid += installTime;

        } catch (Exception e) {
            APJDeviceUtil.print("getPID Error:\n" + e.getMessage());
            e.printStackTrace();
        }
        pid = APJStringUtil.md5(pid);
        APJLocalUtil.saveGlobalString("PID_Key", pid);
        return pid;
    }

    /**
     * The stored value wins. Otherwise an empty system value, or one equal to the single fixed
     * value checked below, is replaced with a random UUID. Whatever is chosen is saved, so it
     * stays stable for later calls and for the DID that is built from it.
     */
    public static String getAndroidId() {
        String local = APJLocalUtil.getGlobalString("Android_Id_Key", "");
        if(!APJStringUtil.isEmpty(local)) {
            return local;
        }

        ContentResolver contentResolver = getApplication().getContentResolver();
        String androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
        if(APJStringUtil.isEmpty(androidId)
                ||
            "9774d56d682e549c".equalsIgnoreCase(androidId)) {
            androidId = APJStringUtil.getUUID();
            APJDeviceUtil.print("getAndroidId(): Android ID 是空！！");
        }

        APJLocalUtil.saveGlobalString("Android_Id_Key", androidId);
        return androidId;
    }

    /**
     * Reads the debuggable flag of the app's ApplicationInfo; any exception, including a null
     * Application, gives false.
     */
    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = APJDeviceUtil.getApplication().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
           return  false;
        }
    }

    /**
     * Gives "Organic" when no media source has been stored.
     */
    public static String getReferrerMedia() {
        return  APJLocalUtil.getGlobalString("AF_Media_Source_Key", "Organic");
    }

    /**
     * Checks the resource configuration's night flag first and then the UiModeManager night
     * setting; if either says night, the result is true. Any exception gives false.
     */
    public static boolean isDarkMode() {
        try {
            Resources res = APJDeviceUtil.getApplication().getResources();
            int nightModeFlags = res.getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
            if (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                return true;
            }

            UiModeManager uiModeManager = (UiModeManager)APJDeviceUtil.getApplication().getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Takes the shorter side of the real display size, including system bars, so the value does
     * not depend on orientation. Example: 1080×2400 gives 1080 here and 2400 in screenHeightPx.
     * With no Activity it stays 0 and is measured again on the next call.
     */
    public static int screenWidthPx() {
        if(widthPx == 0 && getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            widthPx = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        return widthPx;
    }

    public static int screenHeightPx() {
        if(heightPx == 0 && getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            heightPx = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        return heightPx;
    }

    /**
     * Example: 1080 px at density 2.75 gives 1080 / 2.75 + 0.5 = 393.2, which is cast to 393 dp. A
     * 0 from either step leaves the cache empty, so the next call tries again.
     */
    public static int screenWidthDp() {
        if(width == 0) {
            width = dpFromPx(screenWidthPx());
        }
        return width;
    }

    public static int screenHeightDp() {
        if(height == 0) {
            height = dpFromPx(screenHeightPx());
        }
        return height;
    }


    /**
     * px转化成dp
     *
     * @param px Size in pixels
     * @return Size in dp
     */
    public static int dpFromPx(int px) {
        // Adding 0.5 before the int cast rounds to the nearest whole dp for positive sizes.
        // Without an Activity the result is 0.
        if (getActivity() != null) {
            float scale = getActivity().getResources().getDisplayMetrics().density;
            return (int) (px / scale + 0.5f);
        }
        return 0;
    }

    /**
     * dp转化成px
     *
     * @param db Size in dp
     * @return Size in pixels
     */
    public static int pxFromDb(int db) {
        // Example: 16 dp at density 2.75 gives 44 + 0.5 = 44.5, which is cast to 44 px. Without an
        // Activity the result is 0.
        if (getActivity() != null) {
            float scale = getActivity().getResources().getDisplayMetrics().density;
            return (int) (db * scale + 0.5f);
        }
        return 0;
    }

    /**
     * Gives an empty string when no Activity is available or the lookup throws.
     */
    public static String getApplicationId() {
        String packageName = "";
        try {
            Activity activity = getActivity();
            if(activity != null) {
                packageName = activity.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Returns at once when an address is already known; otherwise it queues a fetch on the worker
     * pool and returns without waiting. Calls made before a fetch finishes each queue another
     * fetch.
     */
    public static void requestIpAddress() {
        if(!APJStringUtil.isEmpty(publicIP)) {
            return;
        }

        APJDeviceUtil.subThread(()-> {
            try {
                // The first line of the response body is taken as the address. Connect and read
                // each time out after 1.5 s, and any failure leaves publicIP as it was, so a later
                // call retries.
                URL url = new URL("https://checkip.amazonaws.com/");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(1500);
                connection.setReadTimeout(1500);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                publicIP = in.readLine();

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Uses the region of the default locale and gives "US" when the locale has none.
     */
    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry();
        if(APJStringUtil.isEmpty(countryCode)) {
            countryCode = "US";
        }

        return countryCode;
    }

    /**
     * When no IP is known, it starts the fetch and sleeps the calling thread for 1.5 s. The model
     * then takes whatever publicIP holds at that point, which is empty if the fetch has not
     * finished. An exception midway returns the model with only the fields set before it.
     */
    public static APJDeviceInfoModel getDeviceInfo()
    {
        APJDeviceInfoModel model = new APJDeviceInfoModel();

        try {
            if(APJStringUtil.isEmpty(publicIP)) {
                requestIpAddress();
                Thread.sleep(1500);
            }

            APJUserModel userModel = APJUserModel.currentUser();
            if(userModel != null) {
                model.setSdk_user_id(userModel.getUserId());
                // The numeric value of the current login type is turned into a string.
                String  accountType = "" + userModel.getCurrentLoginType().getValue();
                model.setSdk_account_type(accountType);
            } else  {
                model.setSdk_user_id("");
                model.setSdk_account_type("");
            }

            // Role data is read from JSON stored under this key. The role id fills both the game
            // role id and the analytics account id, and the analytics distinct id is the PID. Keys
            // missing from the JSON give empty strings.
            String roleInfo = APJLocalUtil.getGlobalString("sync_role_info_key", "");
            if(!APJStringUtil.isEmpty(roleInfo)) {
                JSONObject roleInfoJson = new JSONObject(roleInfo);
                model.setGame_role_id(roleInfoJson.optString("gRoleId"));
                model.setGame_role_name(roleInfoJson.optString("gRoleName"));
                model.setTd_account_id(roleInfoJson.optString("gRoleId"));
                model.setTd_distinct_id(APJDeviceUtil.getPID());
            }
            model.setPlatform("Android");
            model.setOs("Android");
            model.setBundle_id(APJDeviceUtil.getApplicationId());
            model.setDevice_type("Phone");
            model.setDevice_model(Build.MODEL);
            model.setOs_version(Build.VERSION.RELEASE);
            model.setManufacturer(Build.MANUFACTURER);
            model.setDevice_id(TDAnalytics.getDeviceId());
            model.setIp(publicIP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Runs its checks in order and returns true on the first match: a non-loopback address
     * starting with 10.0.2., then build properties, then a phone type of none, then an empty
     * sensor list. Any exception gives false.
     */
    public static boolean isEmulator() {
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                final NetworkInterface netInterface = networkInterfaces.nextElement();
                final Enumeration<InetAddress> address = netInterface.getInetAddresses();
                while (address.hasMoreElements()) {
                    final InetAddress ip = address.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        final String ipAddress = ip.getHostAddress();
                        if (ipAddress != null && ipAddress.startsWith("10.0.2.")) {
                            return true;
                        }
                    }
                }
            }
            String buildFingerprint = Build.FINGERPRINT;
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            String brand = Build.BRAND;
            String device = Build.DEVICE;
            String product = Build.PRODUCT;
            String hardware = Build.HARDWARE;

            if (buildFingerprint.startsWith("generic")
                    || buildFingerprint.startsWith("unknown")
                    || model.contains("google_sdk")
                    || model.contains("Emulator")
                    || model.contains("Android SDK built for x86")
                    || model.contains("sdk_gphone")) {
                return true;
            }
            if (manufacturer.contains("Genymotion")) {
                return true;
            }
            if ((brand.startsWith("generic") && device.startsWith("generic"))
                    || "google_sdk".equals(product)
                    || device.startsWith("emu64")) {
                return true;
            }
            if (hardware.contains("goldfish")
                    || hardware.contains("ranchu")) {
                return true;
            }
            if ("android".equalsIgnoreCase(Build.BOARD)) {
                return true;
            }
            // If getActivity() returns null, this call throws and the catch makes the result
            // false.
            TelephonyManager telephonyManager = (TelephonyManager) APJDeviceUtil.getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    return true;
                }
            }
            SensorManager sensorManager = (SensorManager) APJDeviceUtil.getActivity()
                    .getSystemService(Context.SENSOR_SERVICE);
            // Without a SensorManager the sensor check cannot run, so the device counts as real.
            if (sensorManager == null) {
                return false;
            }
            List<Sensor> sensorList = sensorManager
                    .getSensorList(Sensor.TYPE_ALL);
            if (sensorList == null || sensorList.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks three things in turn and returns true on the first hit: an su binary at any of the
     * listed paths, test-keys in the build tags, and output from running which su.
     */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
                "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/su"};

        boolean result = false;

        // 检测是否存在 su 可执行文件
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        // 检测 "test-keys" 标记
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }

        Process process = null;
        try {
            // 尝试执行 which su
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line from which means it found su; failing to start the command counts as
            // not rooted, and the process is destroyed in every case.
            if (in.readLine() != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Throwable t) {
            result = false;
        } finally {
            if (process != null) process.destroy();
        }

        return result;
    }

    /**
     * Registering a null receiver for the battery action returns the last sticky battery intent
     * without subscribing to it. Example: level 45 and scale 100 give 0.45. A missing intent, a
     * zero scale or an exception gives 0.
     */
    public static float getElectricity() {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = APJDeviceUtil.getActivity().registerReceiver(null, intentFilter);

            int level = (intent == null) ? 0 : intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = (intent == null) ? 0 : intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

            if(level >= 0 && scale > 0) {
                return (float)level / (float)scale;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Reports no connection as NOT_REACHABLE and Wi-Fi as WIFI. Mobile data is mapped to a
     * generation only when READ_PHONE_STATE is granted. Mobile data without that permission, and
     * any other transport, fall through to UNKNOWN, and an exception returns NETWORK_4G.
     */
    public static APJNetworkState getNetworkState() {
        try {
            Context context = APJDeviceUtil.getActivity();
            if (context == null) {
                return APJNetworkState.NETWORK_UNKNOWN;
            }

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return APJNetworkState.NETWORK_UNKNOWN;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Wi-Fi 网络
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return APJNetworkState.NETWORK_WIFI;
                }

                // 移动网络（区分 2G/3G/4G/5G）
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                      int networkType = telephonyManager.getDataNetworkType();
                      switch (networkType)
                      {
                          case TelephonyManager.NETWORK_TYPE_NR: // 5G
                              return APJNetworkState.NETWORK_5G;

                          case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                          // IWLAN, mobile data carried over Wi-Fi, is reported in the same 4G
                          // group as LTE.
                          case TelephonyManager.NETWORK_TYPE_IWLAN:
                              return APJNetworkState.NETWORK_4G;

                          case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                          case TelephonyManager.NETWORK_TYPE_HSDPA: // 3.5G
                          case TelephonyManager.NETWORK_TYPE_HSPA: // 3.75G
                          case TelephonyManager.NETWORK_TYPE_HSUPA: // 3.5G
                          case TelephonyManager.NETWORK_TYPE_HSPAP: // 3.9G (HSPA+)
                          case TelephonyManager.NETWORK_TYPE_EHRPD:
                          case TelephonyManager.NETWORK_TYPE_EVDO_0: // CDMA 3G
                          case TelephonyManager.NETWORK_TYPE_EVDO_A:
                          case TelephonyManager.NETWORK_TYPE_EVDO_B:
                              return APJNetworkState.NETWORK_3G;

                          case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                          case TelephonyManager.NETWORK_TYPE_EDGE: // 2.5G
                          case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA 2G
                          case TelephonyManager.NETWORK_TYPE_1xRTT: // CDMA 2.5G
                          case TelephonyManager.NETWORK_TYPE_IDEN: // iDEN 2G
                              return APJNetworkState.NETWORK_2G;

                          case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                          default: return APJNetworkState.NETWORK_UNKNOWN; // 未知网络类型
                      }
                    }
                }
            } else {
                return APJNetworkState.NETWORK_NOT_REACHABLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return APJNetworkState.NETWORK_4G;
        }

        return APJNetworkState.NETWORK_UNKNOWN;
    }


}
