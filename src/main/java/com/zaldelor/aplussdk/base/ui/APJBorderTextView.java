package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;

/**
 * Text button drawn as a rounded, bordered fill. The look comes from the BorderTextView
 * attributes; a view without any of them keeps the background of its layout.
 */
public class APJBorderTextView extends TextView {
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth = 0;
    private float cornerRadius = 0;
    private float innerAlpha = 1f;
    private int innerColor = Color.TRANSPARENT;

    public APJBorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
            boolean hasStyle = array.getIndexCount() > 0;
            borderColor = array.getColor(R.styleable.BorderTextView_border_color, Color.TRANSPARENT);
            borderWidth = array.getDimensionPixelSize(R.styleable.BorderTextView_border_width, 0);
            cornerRadius = array.getDimension(R.styleable.BorderTextView_corner_radius, 0);
            innerAlpha = array.getFloat(R.styleable.BorderTextView_inner_alpha, 1f);
            innerColor = array.getColor(R.styleable.BorderTextView_inner_color, Color.TRANSPARENT);
            array.recycle();
            if (hasStyle) {
                refreshBackground();
            }
        }
    }

    /**
     * Changes the fill only; border and corners stay as set in the layout.
     */
    public void setInnerColor(int color) {
        innerColor = color;
        refreshBackground();
    }

    private void refreshBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        // inner_alpha (0..1) scales the alpha the fill color already has.
        float alpha = Math.max(0f, Math.min(1f, innerAlpha));
        int fillAlpha = Math.round(Color.alpha(innerColor) * alpha);
        drawable.setColor(Color.argb(fillAlpha, Color.red(innerColor), Color.green(innerColor), Color.blue(innerColor)));
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        setBackground(drawable);
    }
}
