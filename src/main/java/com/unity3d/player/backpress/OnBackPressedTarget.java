package com.unity3d.player.backpress;

/**
 * Something that reacts to the back press; BackCallbackHandle keeps the registered one.
 */
public interface OnBackPressedTarget {
  void onBackPressed();
}
