/*
 * Receives a URI in the launching intent, hands it to APJLoginUtil.processCrSchemeUrl and closes
 * at once, with a transparent window and no open or close animation so the user sees nothing. The
 * static resetCenterWindow makes any window fill the screen, undimmed and transparent, and in
 * landscape also fullscreen and drawn into the display cutout.
 */
package com.zaldelor.aplussdk.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJLoginCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apjlogin_callback);
        // Together with the zero transition below, this keeps the pass through this screen
        // invisible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The data URI is passed on as is and may be null if the intent carried no data.
        APJLoginUtil.processCrSchemeUrl(uri);
        // Finishing inside onCreate closes the activity as soon as the URI has been handed over.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        resetCenterWindow(getWindow());
    }

    public static void resetCenterWindow(Window window) {
        try {
            if (window == null) return;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Only when the SDK is not set to portrait: on API 28 and up, short-edges cutout mode
            // lets the window extend into the notch.
            if (!APJHttp.getSdkParam().isPortrait()) {
                window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
            // The changed attributes take effect only when setAttributes runs below.
            layoutParams.dimAmount = 0.0f;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.windowAnimations = R.style.DialogAnimation;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(layoutParams);
            View decor = window.getDecorView();
            if (decor != null) decor.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this after super.finish suppresses the exit animation.
        overridePendingTransition(0, 0);
    }
}
