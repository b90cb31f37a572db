/*
 * Lets the user choose the payment channel between PayPal and Google. Two APJPaymentSettingItem
 * rows read the stored APJPaymentType and mark the matching one; a tap on a row stores the new
 * type and redraws both rows.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJPaymentType;

public class APJPaymentSettingFragment extends APJBaseFragment implements View.OnClickListener {
    private ImageView close_img;
    public static APJPaymentSettingFragment newInstance(){
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.activity_payment_setting_fragment);
        APJPaymentSettingFragment f = new APJPaymentSettingFragment();
        f.setArguments(bundle);
        return f;
    }
    private APJPaymentSettingItem paypal_item;
    private APJPaymentSettingItem google_item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built here from the base fragment's layoutId, and the rows are drawn from
        // the stored type before the dialog first shows.
        View view = inflater.inflate(layoutId,container);
        //Close Button
        close_img = (ImageView) view.findViewById(R.id.close_img);
        close_img.setOnClickListener(this);
        paypal_item = view.findViewById(R.id.paypal_item);
        google_item = view.findViewById(R.id.google_item);
        paypal_item.setOnClickListener(this);
        google_item.setOnClickListener(this);
        //Initial State
        refreshState();
        return view;
    }

    /**
     * Both rows get the same current type and each compares it with its own value, so only the
     * matching row shows "Selected".
     */
    public void refreshState(){
        APJPaymentType t = APJPaymentType.getCurrentType();
        paypal_item.refreshType(t);
        google_item.refreshType(t);
    }
    @Override
    protected void setContentView(View view) {
        // Here only the dialog is made non-cancelable.
        setCancelable(false);
    }
    @Override
    public void onViewTaped(View view) {
        int i = view.getId();
        if(i == R.id.paypal_item){
            APJPaymentType.setType(APJPaymentType.Paypal);
        }
        else if(i == R.id.google_item){
            APJPaymentType.setType(APJPaymentType.Google);
        }
        // refreshState runs after every tap, whichever view it came from, so the rows match the
        // stored type after each tap.
        refreshState();
    }
}
