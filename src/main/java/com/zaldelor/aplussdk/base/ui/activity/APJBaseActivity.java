package com.zaldelor.aplussdk.base.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * Base of the SDK's own activities. A landscape game keeps its full screen: the status bar stays
 * hidden and the content may extend into a display cutout.
 */
public class APJBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetWindow(getWindow());
    }

    // 横屏全屏并适配刘海屏
    private static void resetWindow(Window window) {
        try {
            if (window == null) return;
            if (!APJHttp.getSdkParam().isPortrait()) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
