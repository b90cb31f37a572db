package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * The input dialog's strip: the edit text, with the OK button on its right. SoftInputDialog sets
 * the button's click listener and switches between the two paddings.
 */
final class SoftInputLayout extends RelativeLayout {
  SoftInputLayout(Context context, EditText editText) {
    super(context);
    this.editText = editText;

    int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
    visiblePadding = new Rect(pad, pad, pad, pad);
    hiddenPadding = new Rect(0, 0, 0, 0);
    setBackgroundColor(Color.WHITE);

    button = new Button(context);
    button.setId(View.generateViewId());
    button.setText(android.R.string.ok);
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(button, buttonParams);

    // The controller keeps one edit text across dialogs; a previous dialog's layout may still hold it.
    if (editText.getParent() instanceof ViewGroup) {
      ((ViewGroup) editText.getParent()).removeView(editText);
    }
    RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    editTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    editTextParams.addRule(RelativeLayout.LEFT_OF, button.getId());
    editTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(editText, editTextParams);

    setPadding(visiblePadding.left, visiblePadding.top, visiblePadding.right, visiblePadding.bottom);
  }

  final EditText editText;
  final Button button;
  final Rect hiddenPadding;
  final Rect visiblePadding;
}
