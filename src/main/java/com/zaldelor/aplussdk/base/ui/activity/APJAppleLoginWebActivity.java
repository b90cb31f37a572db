package com.zaldelor.aplussdk.base.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;

/**
 * Web screen of the Apple sign-in page. It is the web screen with the purpose (login, bind or
 * unbind) passed as "urlType", which APJWebActivity reads when the success page is reached.
 */
public class APJAppleLoginWebActivity extends APJWebActivity {

    public static void startWithUrl(String url, LoginOrBindType type) {
        Activity activity = APJDeviceUtil.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, APJAppleLoginWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("urlType", type.getValue());
            activity.startActivity(intent);
        } else {
            APJDeviceUtil.print("APJAppleLoginWebActivity start error: activity is null!");
        }
    }
}
