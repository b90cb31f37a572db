package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldelor.aplussdk.R;

/**
 * Header of the SDK dialogs: the logo in the middle, a back button on the left and a close button
 * on the right. Both buttons start hidden; the screen shows the one it needs.
 */
public class APJNavView extends RelativeLayout {
    private ImageView back_img;
    private ImageView close_img;

    public APJNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.apj_nav_view_layout, this);
        back_img = findViewById(R.id.back_img);
        close_img = findViewById(R.id.close_img);
        back_img.setVisibility(View.GONE);
        close_img.setVisibility(View.GONE);
    }

    /**
     * The taps keep the ids back_img and close_img, so the listener (the fragment) tells them
     * apart by id.
     */
    public void setNavTapListener(View.OnClickListener listener) {
        back_img.setOnClickListener(listener);
        close_img.setOnClickListener(listener);
    }

    public void showBackButton() {
        back_img.setVisibility(View.VISIBLE);
    }

    public void showCloseButton() {
        close_img.setVisibility(View.VISIBLE);
    }
}
