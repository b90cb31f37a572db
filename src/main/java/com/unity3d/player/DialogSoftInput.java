/*
 * Shows the text input in a separate SoftInputDialog instead of as a view inside the player. Each
 * showInput call builds a new dialog, configures it with this controller and passes the arguments
 * to the base showInput. It then registers a LayoutChangeListener on the player's view tree,
 * focuses the edit text and sets cancel and dismiss listeners. show, hide and setInputHidden
 * forward to whichever dialog was built last.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.widget.EditText;

/**
 * The dialog stays null until showInput creates it. show, hide, setInputHidden and
 * reportSoftInputArea all need it.
 */
final class DialogSoftInput extends SoftInputController {
  public DialogSoftInput(Context context, UnityPlayer unityPlayer) {
    super(context, unityPlayer);
  }

  @Override
  protected EditText createEditText(SoftInputController controller) {
    return new DialogSoftInputEditText(this, context, controller);
  }

  @Override
  public final Dialog getDialog() {
    return dialog;
  }

  @Override
  public final void hide() {
    dialog.dismiss();
  }

  @Override
  public final void setInputHidden(boolean hide) {
    super.inputHidden = hide;
    dialog.applyInputVisibility(hide);
  }

  @Override
  public final void show() {
    dialog.show();
  }

  @Override
  public final void showInput(
          String text,
          final int keyboardType,
          boolean autocorrection,
          boolean multiline,
          boolean secure,
          boolean inputIsVisible,
          String placeholder,
          int characterLimit,
          boolean hideInput,
          boolean modal) {
    dialog = new SoftInputDialog(context, player);
    // This only configures the window and builds the content from this controller's editText, so
    // the edit text must already exist. The dialog is not displayed until show() calls
    // Dialog.show().
    dialog.show(this, hideInput, modal);

    dialog.setOnDismissListener(new DialogDismissListener(this));
    super.showInput(text, keyboardType, autocorrection, multiline, secure, inputIsVisible, placeholder, characterLimit, hideInput, modal);
    player.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
    editText.requestFocus();
    dialog.setOnCancelListener(new DialogCancelListener(this));
  }

  SoftInputDialog dialog;

  /**
   * Reports nothing while the dialog is off screen. getVisibleInputRect also tells the player
   * whether the soft keyboard is visible, so this call has that side effect too.
   */
  protected void reportSoftInputArea() {
    if(dialog.isShowing()) {
      final Rect rect = dialog.getVisibleInputRect();
      player.reportSoftInputArea(rect);
    }
  }
}
