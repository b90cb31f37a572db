package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The game's text input. The edit text is made once, in the constructor; showInput applies the
 * game's settings to it and shows it. Everything typed goes back to the player through commitInput.
 */
public abstract class SoftInputController {
  protected SoftInputController(Context context, UnityPlayer player) {
    this.context = context;
    this.player = player;
    editText = createEditText(this);
    editText.setOnEditorActionListener(new SoftInputActionListener(this));
  }

  protected abstract EditText createEditText(SoftInputController controller);

  public abstract void hide();

  public abstract void show();

  public abstract void setInputHidden(boolean hide);

  public Dialog getDialog() {
    return null;
  }

  public boolean isDialogBased() {
    return true;
  }

  /**
   * hideInput goes to setInputHidden, where true hides the field (as SoftInputDialog.show does
   * with it). inputIsVisible has no counterpart on Android and is not used.
   */
  public void showInput(
          String text,
          int keyboardType,
          boolean autocorrection,
          boolean multiline,
          boolean secure,
          boolean inputIsVisible,
          String placeholder,
          int characterLimit,
          boolean hideInput,
          boolean modal) {
    editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    editText.setInputType(inputType(keyboardType, autocorrection, multiline, secure));
    editText.setHint(placeholder);
    // The filter goes first so that a preset text longer than the limit is cut too.
    if (characterLimit > 0) {
      editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(characterLimit)});
    } else {
      editText.setFilters(new InputFilter[0]);
    }
    editText.setText(text);
    editText.setSelection(editText.getText().length());

    show();
    setInputHidden(hideInput);
  }

  /**
   * The engine's keyboard types: 0 default, 1 ASCII, 2 numbers and punctuation, 3 URL, 4 number
   * pad, 5 phone pad, 6 name/phone, 7 e-mail, 8 social, 9 search, 10 decimal. Unknown types are text.
   */
  static int inputType(int keyboardType, boolean autocorrection, boolean multiline, boolean secure) {
    int type;
    switch (keyboardType) {
      case 1:
        type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        break;
      case 2:
        type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        break;
      case 3:
        type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        break;
      case 4:
        type = InputType.TYPE_CLASS_NUMBER;
        break;
      case 5:
        type = InputType.TYPE_CLASS_PHONE;
        break;
      case 6:
        type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        break;
      case 7:
        type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        break;
      case 8:
        type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
        break;
      case 9:
        type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER;
        break;
      case 10:
        type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        break;
      default:
        type = InputType.TYPE_CLASS_TEXT;
        break;
    }

    if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
      if (secure) {
        type = (type & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
      }
      if (multiline) {
        type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
      }
      type |= autocorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    } else if (secure && (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
      type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }
    return type;
  }

  String getInputText() {
    return editText.getText().toString();
  }

  /**
   * Done, Enter and the OK button pass canceled = false; back and cancel pass true.
   */
  void commitInput(String text, boolean canceled) {
    player.reportSoftInputText(text, canceled);
    hide();
  }

  void invokeOnOpen() {
    player.reportSoftInputOpened();
  }

  void invokeOnClose() {
    player.reportSoftInputClosed();
  }

  protected Context context;
  protected UnityPlayer player;
  protected EditText editText;
  protected boolean inputHidden;
}
