package com.unity3d.player;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
  DialogCancelListener(DialogSoftInput owner) {
    this.owner = owner;
  }

  /**
   * A canceled dialog commits the current text as canceled.
   */
  @Override
  public final void onCancel(DialogInterface dialog) {
    owner.commitInput(owner.getInputText(), true);
  }

  final DialogSoftInput owner;
}
