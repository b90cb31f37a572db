/*
 * Title-less dialog, pinned to the bottom, that holds a SoftInputLayout with the controller's edit
 * text and a button. show(controller, hideInput, modal) only configures the window, builds the
 * layout and registers a back callback; the dialog appears when Dialog.show() is called later.
 * That callback, a SoftInputHideTask, commits the text with true and is unregistered in onStop. A
 * non-modal dialog lets outside touches reach the window behind it. getVisibleInputRect measures
 * the input against the player and the display.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedDispatcher;

import com.unity3d.player.backpress.OnBackPressedTarget;

final class SoftInputDialog extends Dialog implements View.OnClickListener {
  protected Context context;
  protected SoftInputLayout inputLayout = null;
  protected UnityPlayer player;
  /**
   * Stays null until show(controller, ...) sets it. dispatchTouchEvent, onClick and the hide task
   * all dereference it.
   */
  protected SoftInputController controller = null;
  /**
   * Set in show and cleared in onStop. While it is null, onBackPressed does nothing.
   */
  private BackCallbackHandle backCallback = null;

  public SoftInputDialog(Context context, UnityPlayer unityPlayer) {
    super(context);

    this.context = context;
    player = unityPlayer;
  }

  /**
   * Needs inputLayout, which exists only after show(controller, ...) has run. Hidden mode shrinks
   * the edit text and button to a height of 1 and applies hiddenPadding. Visible mode restores
   * WRAP_CONTENT heights and visiblePadding. Both paths end with invalidate and requestLayout so
   * the new sizes take effect.
   */
  public final void applyInputVisibility(boolean hide) {
    SoftInputLayout layout = inputLayout;

    if (hide) {
      // Hide the input elements by adjusting the edit text and button
      // dimensions and setting the entire view to be invisible.
      RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams)layout.editText.getLayoutParams();
      editTextParams.height = 1;
      layout.editText.setLayoutParams(editTextParams);
      RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)layout.button.getLayoutParams();
      buttonParams.height = 1;
      layout.button.setLayoutParams(buttonParams);
      Rect hidden = layout.hiddenPadding;
      layout.setPadding(hidden.left, hidden.top, hidden.right, hidden.bottom);
      layout.setVisibility(View.INVISIBLE);
    } else {
      // The edit text and button will take their natural height.  The
      // entire view is made visible and updated with the current padding.
      layout.setVisibility(View.VISIBLE);
      Rect shown = layout.visiblePadding;
      layout.setPadding(shown.left, shown.top, shown.right, shown.bottom);
      RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams)layout.editText.getLayoutParams();
      editTextParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
      layout.editText.setLayoutParams(editTextParams);
      RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)layout.button.getLayoutParams();
      buttonParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
      layout.button.setLayoutParams(buttonParams);
    }

    layout.invalidate();
    layout.requestLayout();
  }

  /**
   * The event is consumed without dispatch only when the controller is not dialog-based and either
   * the touch is outside or inputHidden is set.
   */
  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    // ACTION_OUTSIDE arrives only when FLAG_WATCH_OUTSIDE_TOUCH was added, which happens only for
    // a non-modal dialog.
    return !controller.isDialogBased() && (event.getAction() == MotionEvent.ACTION_OUTSIDE || controller.inputHidden) ? true : super.dispatchTouchEvent(event);
  }

  protected SoftInputLayout createSoftInputView(EditText editText) {
    SoftInputLayout layout = new SoftInputLayout(context, editText);
    layout.button.setOnClickListener(this);
    setContentView(layout);
    return layout;
  }

  /**
   * Example: player height 2000, display height 2000, layout height 100. With no keyboard, the
   * visible height is 2000, so size.y = 1900 and top = 100, which equals padding 0 + 100, and the
   * keyboard is reported hidden. With an 800-tall keyboard, the visible height is 1200, so size.y
   * = 1100 and top = 900 ≠ 100, and it is reported visible. The result is Rect(0, 1100, width,
   * 900).
   */
  public final Rect getVisibleInputRect() {
    Rect rect = new Rect();
    player.getWindowVisibleDisplayFrame(rect);
    int[] loc = new int[2];
    player.getLocationOnScreen(loc);
    Point size = new Point(rect.left - loc[0], rect.height() - inputLayout.getHeight());
    Point dpySize = new Point();
    getWindow().getWindowManager().getDefaultDisplay().getSize(dpySize);
    int height = player.getHeight();
    int top = height - size.y;
    int padding = height - dpySize.y;
    if(top != padding + inputLayout.getHeight()) {
      player.reportSoftInputIsVisible(true);
    } else {
      player.reportSoftInputIsVisible(false);
    }
    return new Rect(size.x, size.y, inputLayout.getWidth(), top);
  }

  /**
   * Does not call super, so Back never cancels the dialog itself; only the registered callback
   * runs. The code assumes the handle's target is a BackCallback.
   */
  @Override
  public final void onBackPressed() {
    BackCallbackHandle handle = backCallback;
    if(handle != null) {
      OnBackPressedTarget target = handle.target;
      if(target != null) {
        Runnable cb = ((BackCallback)target).callback;
        if(cb != null)
          cb.run();
      }
    }
  }

  @Override
  public final void onClick(View v) {
    final String text = controller.getInputText();
    controller.commitInput(text, false);
  }

  @Override
  public final void onStop()
  {
    // Drop the back-press callback registered in show().
    if (backCallback != null) {
      backCallback.unregisterOnBackPressedCallback();
      backCallback = null;
    }

    super.onStop();
  }

  /**
   * Needs the activity's decor view to be attached: getRootWindowInsets returns null when it is
   * not, and this path reads it directly.
   */
  public final void setTransparentBackground() {
    ColorDrawable bg = new ColorDrawable(Color.TRANSPARENT);
    if (!PlatformSupport.VANILLA_ICE_CREAM_SUPPORT) {
      // Приводим фон для Android 14 и ниже
      getWindow().setBackgroundDrawable(bg);
      return;
    }

    Insets displayCutout = player.getActivity()
            .getWindow()
            .getDecorView()
            .getRootWindowInsets()
            .getInsets(WindowInsets.Type.displayCutout());

    // Отступаем от выреза экрана слева, сверху и справа
    InsetDrawable insetDrawable = new InsetDrawable(
            bg,
            displayCutout.left,
            displayCutout.top,
            displayCutout.right,
            0);

    // Устанавливаем фон для нашего диалогового окна
    getWindow().setBackgroundDrawable(insetDrawable);
  }

  public final void show(SoftInputController controller, boolean hideInput, boolean modal) {
    this.controller = controller;
    Window window = getWindow();

    // requestFeature must come before setContentView, which createSoftInputView calls, so this
    // order is required.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.gravity = Gravity.BOTTOM;
    attributes.x = 0;
    attributes.y = 0;
    window.setAttributes(attributes);
    setTransparentBackground();

    inputLayout = createSoftInputView(this.controller.editText);
    // The window spans the full width and wraps its height, and gravity keeps it at the bottom.
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    // Modal dialogs keep the default flags and take all touches. Non-modal ones pass outside
    // touches through and still receive ACTION_OUTSIDE.
    if (!modal) {
      window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    applyInputVisibility(hideInput);
    // Asks for the keyboard to be shown whenever this window takes focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    backCallback = BackCallbackRegistry.register(this, OnBackInvokedDispatcher.PRIORITY_OVERLAY, new SoftInputHideTask(this));
  }
}
