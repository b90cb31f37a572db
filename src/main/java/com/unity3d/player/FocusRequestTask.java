/*
 * Runnable that PlainSoftInput.show posts; it focuses the edit text and then reports the input as
 * opened.
 */
package com.unity3d.player;

final class FocusRequestTask implements Runnable {
  FocusRequestTask(PlainSoftInput input) {
    this.input = input;
  }

  @Override
  public final void run() {
    input.editText.requestFocus();
    input.invokeOnOpen();
  }

  final PlainSoftInput input;
}
