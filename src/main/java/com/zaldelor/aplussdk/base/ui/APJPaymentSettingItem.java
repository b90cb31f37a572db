/*
 * A row view showing one payment channel's icon, plus a "Selected" label when the current payment
 * type matches the row's value. The value comes from the XML attribute value: 0 shows the PayPal
 * icon, 1 the Google icon.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJPaymentType;

public class APJPaymentSettingItem extends RelativeLayout {
    private ImageView img_icon;
    private TextView state_tv;
    /**
     * value holds this row's channel number from XML and stays 0 when no attributes are given.
     */
    private int value;

    public APJPaymentSettingItem(Context context, AttributeSet atts) {
        super(context, atts);
        LayoutInflater.from(context).inflate(R.layout.activity_apjpayment_item,this);
        img_icon = (ImageView)findViewById(R.id.img_icon);
        state_tv = (TextView)findViewById(R.id.state_tv);
        if (atts != null){
            TypedArray a = context.obtainStyledAttributes(atts,R.styleable.APJPaymentSettingItem);
            // Without the attribute the value defaults to 0 and the PayPal icon; a number other
            // than 0 or 1 leaves the icon unset.
            value = a.getInt(R.styleable.APJPaymentSettingItem_value,0);
            if (value == 0){
                img_icon.setImageResource(R.drawable.paypal_payment);
            }else if (value == 1){
                img_icon.setImageResource(R.drawable.google_payment);
            }
            a.recycle();
        }
    }
    public void refreshType(APJPaymentType t){
        if (state_tv != null){
            // The label is cleared first so that a row that lost the selection goes blank; for
            // example, if t.getValue() is 1, the row with value 0 ends empty and the row with
            // value 1 shows "Selected".
            state_tv.setText("");
            if (t.getValue() == value){
                state_tv.setText("Selected");
            }
        }
    }
}
