package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;

/**
 * Short message shown inside a dialog. It uses the same layout as APJToastDialog; the owner
 * shows and hides it.
 */
public class APJToastView extends RelativeLayout {
    private TextView toast_tv;

    public APJToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.apj_toast_layout, this);
        toast_tv = findViewById(R.id.toast_tv);
    }

    public void setText(String text) {
        toast_tv.setText(text);
    }
}
