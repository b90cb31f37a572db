package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;

/**
 * Hint bubble laid over the dialog. It shows a short text under an input row, with its arrow at
 * the row's right end where the hint icon sits, and hides itself after a few seconds. It takes no
 * taps, so the views below stay usable while it shows.
 */
public class APJBubbleView extends RelativeLayout {

    /**
     * Tap on the hint icon of a password row whose text fails the password rule.
     */
    public interface PasswordHintListener {
        void passwordHintIconTaped(APJInputItem item);
    }

    private static final int ShowTime = 3000;

    private LinearLayout bubble_container;
    private TextView text_tv;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            bubble_container.setVisibility(View.GONE);
            setVisibility(View.GONE);
        }
    };

    public APJBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bubble_view_layout, this);
        bubble_container = findViewById(R.id.bubble_container);
        text_tv = findViewById(R.id.text_tv);
        bubble_container.setVisibility(View.GONE);
    }

    /**
     * A new hint replaces the one showing and restarts the hide timer.
     */
    public void showBubbleHint(String text, APJInputItem anchor) {
        if (anchor == null) return;
        text_tv.setText(text);
        // The layout may declare the bubble view itself hidden. It is shown first and the bubble
        // is placed after the next layout pass, when this view has its size and position.
        setVisibility(View.VISIBLE);
        post(() -> placeBubble(anchor));

        removeCallbacks(hideTask);
        postDelayed(hideTask, ShowTime);
    }

    private void placeBubble(APJInputItem anchor) {
        // Positions are taken in window coordinates, so the scroll offset of the dialog is
        // already included.
        int[] selfLoc = new int[2];
        int[] anchorLoc = new int[2];
        getLocationInWindow(selfLoc);
        anchor.getLocationInWindow(anchorLoc);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubble_container.getLayoutParams();
        params.topMargin = anchorLoc[1] - selfLoc[1] + anchor.getHeight();
        params.rightMargin = Math.max(0, (selfLoc[0] + getWidth()) - (anchorLoc[0] + anchor.getWidth()));
        bubble_container.setLayoutParams(params);
        bubble_container.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideTask);
    }
}
