package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJAgeType_JP;

/**
 * One row of the Japanese age table: the age bracket on the left, its monthly purchase limit on
 * the right. The texts from the layout attributes are replaced by setAgeLimit.
 */
public class APJAgeLimitItem extends RelativeLayout {
    private TextView left_tv;
    private TextView right_tv;

    public APJAgeLimitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.age_limit_item_layout, this);
        left_tv = findViewById(R.id.left_tv);
        right_tv = findViewById(R.id.right_tv);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.APJAgeLimitItem);
            String leftValue = array.getString(R.styleable.APJAgeLimitItem_leftValue);
            String rightValue = array.getString(R.styleable.APJAgeLimitItem_rightValue);
            if (leftValue != null) {
                left_tv.setText(leftValue);
            }
            if (rightValue != null) {
                right_tv.setText(rightValue);
            }
            array.recycle();
        }
    }

    public void setAgeLimit(APJAgeType_JP type) {
        if (type == null) return;
        // The screen is Japanese only, like the texts of APJAgeFragment.
        if (type == APJAgeType_JP.Below16) {
            left_tv.setText("16歳未満");
        } else if (type == APJAgeType_JP.Below18) {
            left_tv.setText("16～17歳");
        } else {
            left_tv.setText("18歳以上");
        }
        right_tv.setText(type.getDescription());
    }
}
