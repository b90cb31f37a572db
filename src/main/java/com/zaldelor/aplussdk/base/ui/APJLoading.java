package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * One loading dialog at a time, held in a static field and shared by every caller.
 */
public class APJLoading extends Dialog implements DialogInterface.OnDismissListener {
    private static APJLoading loading;
    public APJLoading(Activity activity) {
        super(activity);
    }
    public static void showLoading(){
        Activity activity = APJDeviceUtil.getActivity();
        if (activity != null && !activity.isFinishing()){
            showLoading(activity);
        }
    }
    public static void showLoading(final Activity activity){
        try {
            // Only the first call creates and shows the dialog. Calls made while it is open do
            // nothing.
            if (loading==null)
            {
                loading = new APJLoading(activity);
                loading.show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            // A dialog that failed to show never fires onDismiss, so it must not block the next call.
            loading = null;
        }
    }
    //Cancel
    public static void dismissLoading(){
        try {
            if (loading!=null)
            {
                loading.dismiss();
                // onDismiss runs later, from a posted message, so a showLoading right after this
                // call builds a new dialog.
                loading = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.apj_loading_layout);
        APJBaseFragment.resetCenterWindow(getWindow());
        // Neither an outside tap nor back closes it, so only dismissLoading ends it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        setOnDismissListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        try{
            if (getWindow()!=null) {
                //No title bar
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                //Full Screen
                APJInitParam p = APJHttp.getSdkParam();
                // Fullscreen is applied only when the game is not in portrait.
                if (!p.isPortrait()) {
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        super.setContentView(layoutResID);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field lets the next showLoading build a new dialog. Without it, later calls
        // would find the dismissed instance and show nothing. A newer dialog in the field stays.
        if (loading == dialog) {
            loading = null;
        }
    }
}
