/*
 * Adapts a Runnable to OnBackPressedTarget; a null Runnable makes the back press do nothing.
 */
package com.unity3d.player;

import com.unity3d.player.backpress.OnBackPressedTarget;

/**
 * Back-press target that runs one Runnable.
 */
final class BackCallback implements OnBackPressedTarget {
  BackCallback(Runnable callback) {
    this.callback = callback;
  }

  @Override
  public final void onBackPressed() {
    if (callback != null) {
      callback.run();
    }
  }

  final Runnable callback;
}
