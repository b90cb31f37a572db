/*
 * Robolectric tests of NativeUtil, the game's device helper. They cover the network status taken
 * from the active network's transports and the phone's data radio type, the battery level and
 * charging state taken from battery broadcasts, and emulator detection from the ABI and the model.
 * The two helpers set up the simulated state through shadows and the main looper before each
 * assertion.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NativeUtil util = new NativeUtil(app);

    /**
     * Replaces the capabilities of whatever network is currently active. Called with no
     * transports, the network has capabilities but neither Wi-Fi nor cellular.
     */
    private void network(int... transports) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int t : transports) {
            shadowOf(caps).addTransportType(t);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * A null argument leaves that extra out, so a test can send a broadcast without a scale or
     * status. Idling the main looper delivers the broadcast to any registered receiver before the
     * method returns.
     */
    private void battery(Integer level, Integer scale, Integer status) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (level != null) i.putExtra(BatteryManager.EXTRA_LEVEL, level);
        if (scale != null) i.putExtra(BatteryManager.EXTRA_SCALE, scale);
        if (status != null) i.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test // the game's helper reports Wi-Fi, the battery of the broadcast until unregistered, an emulator brand
    public void gameReadsDeviceState() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(NativeUtil.NETWORK_WIFI, util.GetNetworkStatus());
        util.RegisterReceiver();
        battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        // 45 of 50 is 90 percent.
        assertEquals(90, util.GetCurrentBatteryLevel());
        assertTrue(util.IsCharging());
        util.UnregisterReceiver();
        battery(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // After unregistering, the 10-of-100 broadcast is not seen, so the level stays at 90.
        assertEquals(90, util.GetCurrentBatteryLevel());
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        assertEquals("Unknown", util.GetEmulatorBrand());
    }

    @Test // no active network and transports other than Wi-Fi / cellular are none; Wi-Fi wins over cellular
    public void networkNoneAndWifi() {
        network(NetworkCapabilities.TRANSPORT_ETHERNET);
        assertEquals(NativeUtil.NETWORK_NONE, util.GetNetworkStatus());
        network(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(NativeUtil.NETWORK_WIFI, util.GetNetworkStatus());
        // Clearing the active network info makes the status none, even though Wi-Fi capabilities
        // were set just before.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(NativeUtil.NETWORK_NONE, util.GetNetworkStatus());
    }

    @Test // cellular data types map to 2G-5G; unknown types and no phone-state permission count as 5G
    public void cellularGenerations() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The permission is not granted yet, so LTE reports 5G here; after the grant below, LTE
        // maps to 4.
        assertEquals(NativeUtil.NETWORK_MOBILE_5G, util.GetNetworkStatus());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each pair is a data network type and the expected status, which for cellular equals the
        // generation number.
        int[][] cases = {{TelephonyManager.NETWORK_TYPE_EDGE, 2}, {TelephonyManager.NETWORK_TYPE_HSPAP, 3},
                {TelephonyManager.NETWORK_TYPE_LTE, 4}, {TelephonyManager.NETWORK_TYPE_NR, 5},
                {TelephonyManager.NETWORK_TYPE_UNKNOWN, 5}};
        for (int[] c : cases) {
            shadowOf(tm).setDataNetworkType(c[0]);
            assertEquals("type " + c[0], c[1], util.GetNetworkStatus());
        }
    }

    @Test // level is level/scale in whole percent, kept without a scale; full counts as charging, no status as not
    public void batteryFromBroadcast() {
        util.RegisterReceiver();
        battery(1, 3, BatteryManager.BATTERY_STATUS_FULL);
        // 1 of 3 gives 33 in whole percent.
        assertEquals(33, util.GetCurrentBatteryLevel());
        assertTrue(util.IsCharging());
        battery(80, null, null);
        // Without a scale the broadcast leaves the previous 33 in place rather than taking 80.
        assertEquals(33, util.GetCurrentBatteryLevel());
        assertFalse(util.IsCharging());
    }

    @Test // on an Arm device only an "sdk" model counts as an emulator
    public void emulatorByModel() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        ShadowBuild.setModel("Pixel 8");
        // An Arm ABI with an ordinary model is not flagged.
        assertFalse(NativeUtil.checkDeviceInfo());
        ShadowBuild.setModel("SDK_gphone64_arm64");
        assertTrue(NativeUtil.checkDeviceInfo());
    }
}
