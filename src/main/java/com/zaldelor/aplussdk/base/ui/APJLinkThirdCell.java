/*
 * Row showing one sign-in provider and whether the user's account is linked to it; the bindType
 * XML attribute picks the provider.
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

//关联第三方的cell
public class APJLinkThirdCell extends RelativeLayout {
    private int bindType;
    private ImageView img_icon;
    private TextView title_tv;
    private TextView link_tv;

    public APJLinkThirdCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.apj_link_third_cell, this);

        img_icon = findViewById(R.id.img_icon);
        title_tv = findViewById(R.id.title_tv);
        link_tv = findViewById(R.id.link_tv);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.APJLinkThirdCell);
            // A missing attribute gives 0; only codes 1, 2 and 5 set an icon and a title, and any
            // other code keeps the layout's defaults.
            bindType = array.getInt(R.styleable.APJLinkThirdCell_bindType, 0);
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
            array.recycle();
        }
    }

    //刷新连接类型
    public void refresh(APJUserModel userModel) {
        // Resets the label to "Link" first so an earlier "Linked" does not stick. It then looks
        // for the code as text in the bound-provider string: with "1,5", a cell of type 5 shows
        // Linked and one of type 2 shows Link. userModel must not be null.
        if (link_tv != null) {
            link_tv.setText("Link");
            String providers = userModel.getBoundProviders();
            if (providers != null && providers.contains(String.valueOf(bindType))) {
                link_tv.setText("Linked");
            }
        }
    }

    //是否已关联
    public boolean isBind() {
        // Reads the label back, so the answer reflects the last refresh() call.
        if (link_tv != null) {
            return "Linked".equals(link_tv.getText());
        }
        return false;
    }
}
