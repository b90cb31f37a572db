/*
 * On the IME's Done action, commits the current text with false. It returns false for every
 * action, so the TextView's default handling still runs.
 */
package com.unity3d.player;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SoftInputActionListener implements TextView.OnEditorActionListener {
  SoftInputActionListener(SoftInputController ctrl) {
    controller = ctrl;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      String text = controller.getInputText();
      controller.commitInput(text, false);
    }

    return false;
  }

  final SoftInputController controller;
}
