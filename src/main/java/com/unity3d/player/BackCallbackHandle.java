/*
 * Holds one registration so that it can be undone. Unregistering removes the API 33+ callback from
 * its dispatcher when both are set, then clears all three fields.
 */
package com.unity3d.player;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.unity3d.player.backpress.OnBackPressedTarget;

/**
 * Returned by BackCallbackRegistry.register. The dispatcher and its callback are set only on API 33+.
 */
final class BackCallbackHandle {
  BackCallbackHandle(OnBackPressedTarget target, OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback invokedCallback) {
    this.target = target;
    this.dispatcher = dispatcher;
    this.invokedCallback = invokedCallback;
  }

  final void unregisterOnBackPressedCallback() {
    // Below API 33 both are null, so only the fields are cleared.
    if (dispatcher != null && invokedCallback != null) {
      dispatcher.unregisterOnBackInvokedCallback(invokedCallback);
    }
    // After clearing, a second call does nothing and target reads null.
    dispatcher = null;
    invokedCallback = null;
    target = null;
  }

  OnBackPressedTarget target;
  private OnBackInvokedDispatcher dispatcher;
  private OnBackInvokedCallback invokedCallback;
}
