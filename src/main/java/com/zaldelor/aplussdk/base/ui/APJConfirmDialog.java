/*
 * Shows one app-wide modal confirm dialog over the current activity and lets callers drive it
 * through static methods. A static field holds the single live instance. Each show() builds and
 * shows a dialog only when that field is empty. The static update, loading, toast and dismiss
 * calls act on whatever instance the field holds, and do nothing when it is empty. Button taps go
 * to the listener but never close the dialog, so the caller ends it with dismissDialog(), and
 * onDismiss empties the field for the next show().
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.VCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJConfirmAndCancelListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJConfirmListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

//全局弹出框
public class APJConfirmDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Kept from the constructor until onCreate, because the views that display them exist only
     * after the layout is inflated.
     */
    private String title;
    private String msg;
    private String confirmStr;
    private String cancelStr;

    /**
     * The show() overloads set at most one of these two listeners; the two-button listener also
     * makes the cancel button visible and is checked first for confirm taps.
     */
    private APJConfirmAndCancelListener confirmAndCancelListener; //按钮点击事件
    private APJConfirmListener confirmListener;
    /**
     * Only one confirm dialog exists at a time. Each show() does nothing while this is non-null,
     * and onDismiss() clears it so the next show() can build a new one. show() also clears it
     * when the dialog's activity is gone.
     */
    private static APJConfirmDialog confirmDialog; //这个dialog在全局只能弹出一次。

    private TextView title_tv;
    private TextView content_tv;
    private ScrollView content_scroll;
    private APJBorderTextView confirm_bt;
    private APJBorderTextView cancel_bt;
    private APJLoadingView loading_view;
    private APJToastView toast_view;

    /**
     * Needs an Activity context, since the context is cast to set the owner activity; every show()
     * passes the activity from APJDeviceUtil.getActivity().
     */
    private APJConfirmDialog(Context context, String title, String msg, String confirmStr, String cancelStr, APJConfirmAndCancelListener confirmAndCancelListener, APJConfirmListener confirmListener) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.confirmStr = confirmStr;
        this.cancelStr = cancelStr;
        this.confirmAndCancelListener = confirmAndCancelListener;
        this.confirmListener = confirmListener;
        setOwnerActivity((Activity) context);
    }

    /**
     * Two-button form using the localized confirm and cancel labels.
     */
    public static void show(String title, String msg, APJConfirmAndCancelListener confirmAndCancelListener) {
        show(title, msg, APJLanguageUtil.getString("confirm"), APJLanguageUtil.getString("cancel"), confirmAndCancelListener);
    }


    /**
     * With no current activity, or while another dialog is live, the call is ignored and its text
     * and listener are lost.
     */
    public static void show(String title, String msg, String confirmStr, String cancelStr, APJConfirmAndCancelListener confirmAndCancelListener) {
        dropIfActivityGone();
        if (confirmDialog == null && APJDeviceUtil.getActivity() != null) {
            confirmDialog = new APJConfirmDialog(APJDeviceUtil.getActivity(), title, msg, confirmStr, cancelStr, confirmAndCancelListener, null);
            confirmDialog.show();
        }
    }

    /**
     * Single-button form: a cancel label is still passed, but onCreate shows the cancel button
     * only when a two-button listener exists, so there is nothing to tap.
     */
    public static void show(String title, String msg, APJConfirmListener confirmListener) {
        dropIfActivityGone();
        if (confirmDialog == null && APJDeviceUtil.getActivity() != null) {
            confirmDialog = new APJConfirmDialog(APJDeviceUtil.getActivity(), title, msg, APJLanguageUtil.getString("confirm"), APJLanguageUtil.getString("cancel"), null, confirmListener);
            confirmDialog.show();
        }
    }

    private static void dropIfActivityGone() {
        if (APJDeviceUtil.isOnGoneActivity(confirmDialog)) {
            confirmDialog = null;
        }
    }

    /**
     * Replaces the message, confirm label and two-button listener of the live dialog; the title
     * and cancel label stay as they were.
     */
    public static void update(String content, String confirmStr, APJConfirmAndCancelListener confirmAndCancelListener) {
        if (confirmDialog != null) {
            confirmDialog.updateContent(content, confirmStr, confirmAndCancelListener);
        }
    }

    /**
     * content_tv is null until onCreate has run, so an update arriving before then is dropped, not
     * queued. Because onClick checks the two-button listener first, a non-null one passed here
     * takes confirm taps even in a dialog opened with the single-button listener.
     */
    private void updateContent(String content, String confirmStr, APJConfirmAndCancelListener confirmAndCancelListener) {
        if (content_tv != null) {
            this.confirmAndCancelListener = confirmAndCancelListener;
            content_tv.setText(content);
            confirm_bt.setText(confirmStr);
            resetHeight();
        }
    }

    /**
     * Caps the message area after the next layout pass; the listener removes itself on its first
     * call, so each resetHeight() measures once. The measured height is turned into dp, and at 180
     * or more the scroll view is fixed at 320 by 180 dp. For example, a message laid out 250 dp
     * tall becomes a 180 dp scrolling box, while one 120 dp tall keeps its size.
     */
    private void resetHeight() {
        try {

            if (content_scroll != null) {
                content_scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (content_scroll != null) {
                            content_scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int height = APJDeviceUtil.dpFromPx(content_scroll.getHeight());

                            if (height >= 180) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        APJDeviceUtil.pxFromDb(320),
                                        APJDeviceUtil.pxFromDb(180));
                                content_scroll.setLayoutParams(layoutParams);
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog_layout);
        title_tv = findViewById(R.id.title_tv);
        content_tv = findViewById(R.id.content_tv);
        content_scroll = findViewById(R.id.content_scroll);
        confirm_bt = findViewById(R.id.confirm_bt);
        cancel_bt = findViewById(R.id.cancel_bt);
        loading_view = findViewById(R.id.loading_view);
        toast_view = findViewById(R.id.toast_view);
        confirm_bt.setOnClickListener(this);
        cancel_bt.setOnClickListener(this);

        // This is the only place that makes the cancel button visible; otherwise it keeps the
        // visibility given in the layout.
        if (confirmAndCancelListener != null) {
            cancel_bt.setVisibility(View.VISIBLE);
        }

        title_tv.setText(title);
        content_tv.setText(msg);

        resetCenterWindow(getWindow());
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);

        confirm_bt.setText(confirmStr);
        cancel_bt.setText(cancelStr);
        resetHeight();
    }

    //重置窗口到屏幕中央
    private static void resetCenterWindow(Window w) {
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            boolean isPortrait = APJHttp.getSdkParam().isPortrait();
            if (!isPortrait) {
                w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 如果是android P 或更高,适配刘海屏，全屏显示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setAttributes(lp);
            View v = w.getDecorView();
            if (v != null) {
                v.setPadding(0, 0, 0, 0);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog; the listener decides what comes next, such as
        // update(), showLoading() or dismissDialog().
        final int id = v.getId();
        if (id == R.id.confirm_bt) { //点击确认
            if (confirmAndCancelListener != null) {
                confirmAndCancelListener.onConfirmTap();
            } else if (confirmListener != null) {
                confirmListener.onConfirmTap();
            }
        } else if (id == R.id.cancel_bt) { //点击取消

            // A single-button dialog has no cancel handler, so a cancel tap there does nothing.
            if (confirmAndCancelListener != null) {
                confirmAndCancelListener.onCancelTap();
            }
        }
    }

    /**
     * Shows the loading overlay on the live dialog; this, like dismissLoading(), does nothing when
     * there is no dialog or onCreate has not run yet.
     */
    public static void showLoading() {
        if (confirmDialog != null && confirmDialog.loading_view != null) {
            confirmDialog.loading_view.setVisibility(View.VISIBLE);
        }
    }

    public static void dismissLoading() {
        if (confirmDialog != null && confirmDialog.loading_view != null) {
            confirmDialog.loading_view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message in the dialog's own toast view and hides it 2500 ms later.
     */
    public static void showToast(String msg) {
        if (confirmDialog != null && confirmDialog.toast_view != null) {
            confirmDialog.toast_view.setText(msg);
            confirmDialog.toast_view.setVisibility(View.VISIBLE);

            APJDeviceUtil.delay(2500, new VCallback() {
                @Override
                public void callback() {
                    // Checked again because the dialog may have been dismissed, emptying the
                    // field, during the delay.
                    if (confirmDialog != null && confirmDialog.toast_view != null) {
                        confirmDialog.toast_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Dismissing fires onDismiss, which empties the static field, so a later show() can build a
     * fresh dialog.
     */
    public static void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (confirmDialog != null) {
            confirmDialog = null;
        }
    }
}
