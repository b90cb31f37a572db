// Stand-in for the Unity engine's player view (UnityPlayer; the engine is not part of this build): the host
// view of the game's text input. It opens the soft input as the engine does when the game asks for the
// keyboard, and records what the soft-input classes report (native calls into the engine in a real game).
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayerStub";

    // What the soft input reported last.
    public String softInputText;
    public boolean softInputCanceled;
    public int softInputCommitCount;
    public Rect softInputArea;
    public boolean softInputIsVisible;
    public int softInputSelectionStart;
    public int softInputSelectionLength;
    public int softInputOpenCount;
    public int softInputCloseCount;

    // The input opened by showSoftInput until it commits or hideSoftInput closes it.
    private SoftInputController softInput;

    public UnityPlayer(Context context) {
        super(context);
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Opens the game's text input: in a dialog at the bottom of the screen, or as an edit text added to
     * this view. An input still open is closed first. The field and its strip are shown (not hidden)
     * and the dialog is modal.
     */
    public SoftInputController showSoftInput(boolean dialog, String text, int keyboardType, boolean autocorrection,
            boolean multiline, boolean secure, String placeholder, int characterLimit) {
        hideSoftInput();
        Log.d(TAG, "showSoftInput dialog=" + dialog + " type=" + keyboardType + " text=" + text);
        softInput = dialog ? new DialogSoftInput(getContext(), this) : new PlainSoftInput(getContext(), this);
        softInput.showInput(text, keyboardType, autocorrection, multiline, secure, false, placeholder, characterLimit,
                false, true);
        return softInput;
    }

    public void hideSoftInput() {
        if (softInput != null) {
            Log.d(TAG, "hideSoftInput");
            SoftInputController input = softInput;
            softInput = null;
            input.hide();
        }
    }

    void reportSoftInputText(String text, boolean canceled) {
        Log.d(TAG, "soft input text=" + text + " canceled=" + canceled);
        softInputText = text;
        softInputCanceled = canceled;
        softInputCommitCount++;
        softInput = null;
    }

    void reportSoftInputOpened() {
        Log.d(TAG, "soft input opened");
        softInputOpenCount++;
    }

    void reportSoftInputClosed() {
        Log.d(TAG, "soft input closed");
        softInputCloseCount++;
    }

    void reportSoftInputArea(Rect area) {
        Log.d(TAG, "soft input area " + area);
        softInputArea = new Rect(area);
    }

    void reportSoftInputIsVisible(boolean visible) {
        softInputIsVisible = visible;
    }

    void reportSoftInputSelection(int start, int length) {
        softInputSelectionStart = start;
        softInputSelectionLength = length;
    }
}
