package com.unity3d.player;

import android.app.Dialog;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

final class BackCallbackRegistry {
  private BackCallbackRegistry() {
  }

  /**
   * On API 33+ the callback is registered with the owner's OnBackInvokedDispatcher at the given
   * priority. Below 33 nothing is registered: the dialog's own onBackPressed runs the handle's target.
   */
  static BackCallbackHandle register(Dialog owner, int priority, Runnable callback) {
    BackCallback target = new BackCallback(callback);
    if (!PlatformSupport.TIRAMISU_SUPPORT) {
      return new BackCallbackHandle(target, null, null);
    }

    OnBackInvokedDispatcher dispatcher = owner.getOnBackInvokedDispatcher();
    OnBackInvokedCallback invokedCallback = target::onBackPressed;
    dispatcher.registerOnBackInvokedCallback(priority, invokedCallback);
    return new BackCallbackHandle(target, dispatcher, invokedCallback);
  }
}
