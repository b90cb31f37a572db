package com.unity3d.player;

import android.os.Build;

final class PlatformSupport {
  private PlatformSupport() {
  }

  // OnBackInvokedDispatcher (API 33).
  static final boolean TIRAMISU_SUPPORT = Build.VERSION.SDK_INT >= 33;
  // Display cutout insets for the input dialog's background (API 35).
  static final boolean VANILLA_ICE_CREAM_SUPPORT = Build.VERSION.SDK_INT >= 35;
}
