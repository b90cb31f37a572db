package com.unity3d.player;

final class FocusRequestTask implements Runnable {
  FocusRequestTask(PlainSoftInput input) {
    view = input;
  }

  /**
   * Runs 400 ms after PlainSoftInput.show. Focus is taken before the open callback fires.
   */
  @Override
  public final void run() {
    PlainSoftInput input = view;
    input.editText.requestFocus();
    input.invokeOnOpen();
  }

  final PlainSoftInput view;
}
