/*
 * Robolectric test of APJDeviceUtil.getNetworkState, which maps the registered activity's active
 * network to a numeric state. The helper builds a connected or disconnected NetworkInfo of a given
 * type. The test installs each one on the ConnectivityManager shadow, sets the telephony radio
 * type, and checks the mapping case by case.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class APJDeviceUtilTest {

    /**
     * Builds a legacy NetworkInfo whose detailed and simple states agree, with subtype 0 and
     * marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    // getNetworkState: no activity -> -1, none / disconnected -> 0, mobile by radio type (needs READ_PHONE_STATE, else -1), other -> -1
    @Test
    public void networkStateMapping() {
        // After the reset no activity is registered, so the first call gives -1.
        UnityHost.resetSdk();
        assertEquals(-1, APJDeviceUtil.getNetworkState().getValue());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APJDeviceUtil.setActivity(activity);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, APJDeviceUtil.getNetworkState().getValue());
        // A Wi-Fi network that is disconnected also counts as none.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals(0, APJDeviceUtil.getNetworkState().getValue());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // A connected mobile network with LTE still gives -1 until the permission is granted
        // below.
        assertEquals(-1, APJDeviceUtil.getNetworkState().getValue());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each pair is a radio type and the expected state: 1xRTT maps to 2, while GSM is not
        // mapped and gives -1.
        int[][] radios = {{TelephonyManager.NETWORK_TYPE_NR, 5}, {TelephonyManager.NETWORK_TYPE_LTE, 4},
                {TelephonyManager.NETWORK_TYPE_HSPAP, 3}, {TelephonyManager.NETWORK_TYPE_1xRTT, 2}, {TelephonyManager.NETWORK_TYPE_GSM, -1}};
        for (int[] r : radios) {
            shadowOf(tm).setDataNetworkType(r[0]);
            assertEquals("radio " + r[0], r[1], APJDeviceUtil.getNetworkState().getValue());
        }
        // A connected Ethernet network is neither Wi-Fi nor mobile, so it gives -1.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, true));
        assertEquals(-1, APJDeviceUtil.getNetworkState().getValue());
    }
}
