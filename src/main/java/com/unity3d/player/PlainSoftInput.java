/*
 * Shows the edit text directly as a child view of the player, with no dialog. show adds and
 * focuses the view once, and 400 ms later a FocusRequestTask focuses it again and reports the
 * input as opened. hide cancels that task if it is still pending, removes the view and reports the
 * close. The shown flag stops repeated show calls from adding the view twice.
 */
package com.unity3d.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

final class PlainSoftInput extends SoftInputController {
  public PlainSoftInput(Context context, UnityPlayer unityPlayer) {
    super(context, unityPlayer);
  }

  @Override
  protected EditText createEditText(SoftInputController controller) {
    return new SoftInputEditText(context, controller);
  }

  @Override
  public final void setInputHidden(boolean hide) {
    super.inputHidden = hide;
    if (hide) {
      // INVISIBLE rather than GONE keeps the view in the player's layout.
      editText.setVisibility(View.INVISIBLE);
    } else {
      editText.setVisibility(View.VISIBLE);
    }

    editText.invalidate();
    editText.requestLayout();
  }

  @Override
  public final void hide() {
    if (handler != null && runnable != null) {
      // Stops a pending focus and open report from running after the view has been removed.
      handler.removeCallbacks(runnable);
    }

    player.removeView(editText);
    shown = false;
    invokeOnClose();
  }

  @Override
  public final boolean isDialogBased() {
    return false;
  }

  @Override
  public final void show() {
    if (!shown) {
      player.addView(editText);
      player.bringChildToFront(editText);
      editText.setVisibility(View.VISIBLE);
      editText.requestFocus();
      runnable = new FocusRequestTask(this);
      handler = new Handler(Looper.getMainLooper());
      // invokeOnOpen runs only inside this delayed task, so the open report comes 400 ms after
      // show.
      handler.postDelayed(runnable, 400L);
      shown = true;
    }
  }

  private Handler handler;
  private Runnable runnable;
  private boolean shown = false;
}
