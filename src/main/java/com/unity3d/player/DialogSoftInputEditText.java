/*
 * Edit text for the dialog-based input that handles keys before the IME sees them. Back goes to
 * the dialog's back handling, Enter on single-line input commits with false, and Escape commits
 * with true. When the dialog window gains focus, it takes focus again and reports the input as
 * opened.
 */
package com.unity3d.player;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

final class DialogSoftInputEditText extends EditText {
  DialogSoftInputEditText(DialogSoftInput owner, Context context, SoftInputController ctrl) {
    super(context);
    this.owner = owner;
    controller = ctrl;
  }

  @Override
  public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
    int action = event.getAction();
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (action == KeyEvent.ACTION_UP) {
        owner.dialog.onBackPressed();
      }

      // Both the down and up events of Back are consumed, but only the up event acts.
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_ENTER && action == KeyEvent.ACTION_DOWN && (this.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
      String text = controller.getInputText();
      controller.commitInput(text, false);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_ESCAPE && action == KeyEvent.ACTION_DOWN) {
      String text = controller.getInputText();
      controller.commitInput(text, true);
      return true;
    }
    return super.onKeyPreIme(keyCode, event);
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      this.requestFocus();
      controller.invokeOnOpen();
    }
  }

  final DialogSoftInput owner;
  final SoftInputController controller;
}
