/*
 * Edit text for the view-based input. Unlike the dialog variant, Back on release commits the text
 * with false instead of running a back callback, and Escape is not handled here. IME Done and
 * single-line Enter also commit with false. Every selection change is reported to the player as a
 * start and a length.
 */
package com.unity3d.player;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

final class SoftInputEditText extends EditText {
  SoftInputEditText(Context context, SoftInputController ctrl) {
    super(context);
    controller = ctrl;
  }

  @Override
  public final void onEditorAction(int actionCode) {
    // super is never called, so action codes other than Done are ignored completely.
    if (actionCode == EditorInfo.IME_ACTION_DONE) {
      String text = controller.getInputText();
      controller.commitInput(text, false);
    }

  }

  @Override
  public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
    int action = event.getAction();
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (action == KeyEvent.ACTION_UP) {
        String text = controller.getInputText();
        controller.commitInput(text, false);
      }

      return true;
    } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_ENTER && action == KeyEvent.ACTION_DOWN && (this.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
      String text = controller.getInputText();
      controller.commitInput(text, false);
      return true;
    }

    return super.onKeyPreIme(keyCode, event);
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    if (controller != null) { // null while EditText's constructor sets the initial selection
      // Example: selecting characters 2 to 5 reports start 2 and length 3, and a caret at 4
      // reports 4 and 0.
      controller.player.reportSoftInputSelection(selStart, selEnd - selStart);
    }
  }

  final SoftInputController controller;
}
