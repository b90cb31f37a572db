/*
 * Back callback that SoftInputDialog.show registers; it commits the controller's current text with
 * true.
 */
package com.unity3d.player;

final class SoftInputHideTask implements Runnable {
  SoftInputHideTask(SoftInputDialog dlg) {
    dialog = dlg;
  }

  @Override
  public final void run() {
    SoftInputController input = dialog.controller;
    input.commitInput(input.getInputText(), true);
  }

  final SoftInputDialog dialog;
}
