package com.unity3d.player;

import android.view.ViewTreeObserver;

final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
  LayoutChangeListener(DialogSoftInput owner) {
    this.owner = owner;
  }

  /**
   * Each layout of the player (for example the keyboard opening or closing) reports the input area.
   */
  @Override
  public final void onGlobalLayout() {
    owner.reportSoftInputArea();
  }

  final DialogSoftInput owner;
}
