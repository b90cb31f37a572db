package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * Short message over the game and the SDK dialogs, hidden after about two seconds. One toast at a
 * time: a new message replaces the text of the one showing and restarts its timer. The window
 * takes neither focus nor touches, so the screen below stays usable.
 */
public class APJToastDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static final int ShowTime = 2000;

    private static APJToastDialog toaster;
    /**
     * Counts the messages, so a timer only hides the toast if no newer message came after it.
     */
    private static int showIndex = 0;

    private String msg;
    private TextView toast_tv;

    private APJToastDialog(Activity activity, String msg) {
        super(activity);
        this.msg = msg;
    }

    /**
     * Callable from any thread; the work is posted to the main thread. Without a live activity
     * the message is only logged.
     */
    public static void showToast(String msg) {
        APJDeviceUtil.mainThread(() -> showOnMainThread(msg));
    }

    private static void showOnMainThread(String msg) {
        try {
            Activity activity = APJDeviceUtil.getActivity();
            if (activity == null || activity.isFinishing()) {
                APJDeviceUtil.print("APJToastDialog showToast: no activity, " + msg);
                return;
            }
            if (toaster != null && toaster.isShowing() && toaster.getOwnerActivity() == activity) {
                toaster.setMessage(msg);
            } else {
                if (toaster != null) {
                    toaster.dismiss();
                }
                toaster = new APJToastDialog(activity, msg);
                toaster.setOwnerActivity(activity);
                toaster.show();
            }

            final int index = ++showIndex;
            APJDeviceUtil.delay(ShowTime, () -> {
                if (index == showIndex && toaster != null) {
                    try {
                        toaster.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMessage(String msg) {
        this.msg = msg;
        if (toast_tv != null) {
            toast_tv.setText(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apj_toast_layout);
        toast_tv = findViewById(R.id.toast_tv);
        toast_tv.setText(msg);
        resetToastWindow(getWindow());
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    private static void resetToastWindow(Window window) {
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        APJInitParam param = APJHttp.getSdkParam();
        // In landscape the toast must not bring back the status bar the game hides.
        if (param != null && !param.isPortrait()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
        View decor = window.getDecorView();
        if (decor != null) {
            decor.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Clears the static only if it still points at this toast; a replaced toast leaves the new one
     * in place.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (toaster == this) {
            toaster = null;
        }
    }
}
