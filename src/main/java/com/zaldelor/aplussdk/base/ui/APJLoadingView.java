package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zaldelor.aplussdk.R;

/**
 * Spinner laid over a dialog while its request runs. It takes the taps meant for the views below
 * it, so a button cannot be tapped twice while it is shown.
 */
public class APJLoadingView extends RelativeLayout {

    public APJLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        setClickable(true);
    }
}
