/*
 * A provider row for the account panel whose icon and title are chosen from the bindType XML
 * attribute, and whose link label doubles as its bound state.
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
import com.zaldelor.aplussdk.base.common.APJUserModel;

public class APJAccountCenterItem_CR extends RelativeLayout {

    private int bindType;
    private ImageView img_icon;
    private TextView title_tv;
    private TextView link_tv;

    public APJAccountCenterItem_CR(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.activity_apjaccount_center_item_cr, this);

        img_icon = findViewById(R.id.img_icon);
        title_tv = findViewById(R.id.title_tv);
        link_tv = findViewById(R.id.link_tv);

        // bindType defaults to 0 when the attribute is absent or attrs is null; 0 or any value
        // other than 1, 2 or 5 leaves the icon and title from the layout untouched.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.APJAccountCenterItem_CR);
            bindType = typedArray.getInt(R.styleable.APJAccountCenterItem_CR_bindType, 0);

            if (bindType == 1) {
                img_icon.setImageResource(R.drawable.apple_black2);
                title_tv.setText("Apple");

            } else if (bindType == 2) {
                img_icon.setImageResource(R.drawable.google2);
                title_tv.setText("Google");

            } else if (bindType == 5) {
                img_icon.setImageResource(R.drawable.cr_icon2);
                title_tv.setText("Crunchyroll");

            }

            typedArray.recycle();
        }

    }

    /**
     * Resets the label to Link first, then marks it Linked when the provider string contains this
     * row's bindType as a substring: bindType 5 with "2,5" yields Linked, and a null string leaves
     * Link. userModel is dereferenced without a check, so it must be non-null.
     */
    public void refresh(APJUserModel userModel) {
        if (link_tv != null) {
            link_tv.setText("Link");
            String boundProviders = userModel.getBoundProviders();
            if (boundProviders != null) {
                if (boundProviders.contains(String.valueOf(bindType))) {
                    link_tv.setText("Linked");
                }
            }
        }
    }

    /**
     * Reports bound only when the label text equals "Linked", so it returns false until refresh
     * has run.
     */
    public boolean isBind(){
        boolean isBind = false;
        if (link_tv != null){
            if ("Linked".equals(link_tv.getText())){
                isBind = true;
            }
        }
        return isBind;
    }

}
