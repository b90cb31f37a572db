/*
 * Base dialog for the SDK's screens, keeping a static stack of weak references to open instances
 * so any code can close the topmost dialog or all of them. onCreate reads the content layout id
 * from the arguments and pushes the instance. onCreateView wraps that layout in a shared frame
 * with nav bar, bubble hint and scroll view, then calls the setContentView and refreshLanguage
 * hooks before applying dark-mode and padding tweaks. onStart stretches the window to full screen
 * with a transparent background, and onDismiss pops the stack. Every click goes through one
 * debounced onClick, which handles the back and close ids and passes the rest to onViewTaped.
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.content.res.AppCompatResources;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class APJBaseFragment extends DialogFragment implements View.OnClickListener,
        APJBubbleView.PasswordHintListener, SendCodeTapListener, DialogInterface.OnDismissListener {

    /**
     * Open dialogs in creation order, newest last; weak references keep the list from holding a
     * dialog alive, so an entry may read as null.
     */
    private static List<WeakReference<APJBaseFragment>> dialogList = new ArrayList<>();

    protected int layoutId;

    private RelativeLayout corner_bg;
    private RelativeLayout alert_container;
    private APJNavView nav_view;
    private APJBubbleView bubble_view;
    protected ScrollView base_scroll_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only instances created with a layoutId argument join the stack; without one, layoutId
        // stays 0 and only an error is logged.
        if (getArguments() != null && getArguments().containsKey("layoutId")) {
            layoutId = getArguments().getInt("layoutId");
            dialogList.add(new WeakReference<>(this));
        } else {
            Log.e("APJSDKLogger", "Error: Fragment argument layoutId is null !");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.base_dialog_layout, container);

        corner_bg = root_view.findViewById(R.id.corner_bg);
        alert_container = root_view.findViewById(R.id.alert_container);
        bubble_view = root_view.findViewById(R.id.bubble_view);

        nav_view = root_view.findViewById(R.id.nav_view);
        base_scroll_view = root_view.findViewById(R.id.base_scroll_view);

        nav_view.setNavTapListener(this);

        // The subclass layout goes inside alert_container, so subclasses that call super get the
        // shared frame around their own views.
        LayoutInflater.from(getContext()).inflate(layoutId, alert_container);

        setCancelable(false);
        makeScrollViewCenter();

        // The hooks run after the frame is built, so overrides can look up views in root_view.
        setContentView(root_view);
        refreshLanguage();
        resetBG();

        return root_view;
    }

    // 在banner屏幕中，高度比较低的话，让scrollView居中
    private void makeScrollViewCenter() {
        try {
            if (base_scroll_view == null) return;
            // Widths below 320 dp set the scroll view's height to the screen width in pixels.
            if (APJDeviceUtil.screenWidthDp() < 320) {
                ViewGroup.LayoutParams layoutParams = base_scroll_view.getLayoutParams();
                layoutParams.height = APJDeviceUtil.screenWidthPx();
                base_scroll_view.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resetBG() {
        if (corner_bg != null) {
            // Only dark mode swaps the background; otherwise the layout's own drawable stays.
            if (APJDeviceUtil.isDarkMode()) {
                corner_bg.setBackground(AppCompatResources.getDrawable(getActivity(), R.drawable.black_corner_bg));
            }
        }

        try {
            // Adds 30 of bottom padding, through pxFromDb, when third-party login is hidden.
            if (corner_bg != null && APJInitParam.hideThirdPartLogin()) {
                corner_bg.setPadding(0, 0, 0, APJDeviceUtil.pxFromDb(30));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setContentView(View root_view) {

    }

    protected void refreshLanguage() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                resetCenterWindow(getDialog().getWindow());
            }
        }
    }

    public static void resetCenterWindow(Window window) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();

            if (!APJHttp.getSdkParam().isPortrait()) {// 横屏全屏并适配刘海屏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }

            lp.dimAmount = 0f; // 去除背景变暗
            // MATCH_PARENT makes the window cover the whole screen. The transparent
            // background and zero decor padding let the layout's own background form the visible
            // card.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.windowAnimations = R.style.DialogAnimation;// 设置弹出框进入和退出的动画

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(lp);

            View dialogView = window.getDecorView();
            if (dialogView != null) {
                dialogView.setPadding(0, 0, 0, 0);
            }

        }
    }

    private static long PreTapTime;

    @Override
    public final void onClick(View v) {
        // PreTapTime is static, so the 500 ms window spans all dialogs: a tap at 1000 ms blocks
        // taps in any SDK dialog until 1500 ms, and a blocked tap does not extend the window.
        if ((System.currentTimeMillis() - PreTapTime) < 500L) {
            return;
        }
        PreTapTime = System.currentTimeMillis();

        int id = v.getId();
        // back_img closes only this dialog and close_img closes the whole stack; onClick is final,
        // so subclasses react to other ids through onViewTaped.
        if (id == R.id.back_img) {
            dismiss();

        } else if (id == R.id.close_img) {
            closeAll();

        } else {
            onViewTaped(v);
        }

    }

    @Override
    public void sendCodeTaped() {

    }

    protected void onViewTaped(View v) {

    }

    @Override
    public void passwordHintIconTaped(APJInputItem v) {
        bubble_view.showBubbleHint(APJLanguageUtil.getString("please_set_password"), v);
    }

    /**
     * Skips the superclass call, so no dialog state is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public static void closeAll() {
        try {
            int size = dialogList.size();
            if (size > 0) {
                // Dismisses from newest to oldest, skipping collected entries, then empties the
                // list.
                for (int i = size - 1; i >= 0; i--) {
                    WeakReference<APJBaseFragment> temp = dialogList.get(i);
                    if (temp != null && temp.get() != null) {
                        temp.get().dismiss();
                    }
                }
                dialogList.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the newest live entry without removing it from the list; removal happens in
     * onDismiss.
     */
    public static void back() {
        int size = dialogList.size();
        if (size > 0) {
            WeakReference<APJBaseFragment> temp = dialogList.get(size - 1);
            if (temp != null && temp.get() != null) {
                temp.get().dismiss();
            }
        }
    }

    public void showBackButton() {
        nav_view.showBackButton();
    }

    public void showCloseButton() {
        nav_view.showCloseButton();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pops the newest entry rather than searching for this instance, which matches only when
        // dialogs close in the reverse order of opening.
        if (dialogList.size() > 0) {
            dialogList.remove(dialogList.size() - 1);
        }
    }

    public void show() {
        try {
            Activity activity = APJDeviceUtil.getActivity();
            if (activity != null) {
                // Uses the activity from APJDeviceUtil, with the class name as tag; a missing
                // activity or a failing show is only logged.
                show(activity.getFragmentManager(), this.getClass().getName());
            } else {
                APJDeviceUtil.print("Activity show Error: Activity 是空！");
            }

        } catch (Exception e) {
            APJDeviceUtil.print("Activity show Error:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Activity activity = getActivity();
            // Reports window focus to the host activity only while it is not null, finishing or
            // destroyed.
            if (!isActivityNotAlive(activity)){
                activity.onWindowFocusChanged(true);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isActivityNotAlive(Activity activity){
        return (activity == null || activity.isFinishing() || activity.isDestroyed());
    }
}
