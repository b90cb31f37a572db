package com.unity3d.player;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
  DialogDismissListener(DialogSoftInput owner) {
    this.owner = owner;
  }

  /**
   * Every dismiss of the input dialog (commit, cancel or hide) tells the player it closed.
   */
  @Override
  public final void onDismiss(DialogInterface dialog) {
    owner.invokeOnClose();
  }

  final DialogSoftInput owner;
}
