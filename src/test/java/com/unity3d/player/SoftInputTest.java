/*
 * Robolectric tests of the Unity player's soft input, run inside UnityHost's host activity. There
 * are two modes: a dialog with its own input strip, and a plain mode that puts the EditText into
 * the player itself. Each test opens an input through showSoftInput and drives it with editor
 * actions, pre-IME key events, clicks or cancels. It then checks what the player recorded: the
 * committed text, the canceled flag, the counts of commits, opens and closes, the selection and
 * the reported area. setUp resets the SDK and builds a fresh host activity, whose player the tests
 * read.
 */
package com.unity3d.player;

import static android.os.Looper.getMainLooper;
import static android.text.InputType.*;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.zaldelor.aplussdk.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoftInputTest {
    private UnityPlayer p;

    @Before
    public void setUp() {
        UnityHost.resetSdk();
        p = Robolectric.buildActivity(UnityHost.HostActivity.class).setup().get().player;
    }

    /**
     * Opens with the preset text "ab", hint "hint" and limit 0, which means no limit. It then runs
     * the pending main-thread work, so the dialog is showing or the field attached before the
     * caller asserts.
     */
    private SoftInputController open(boolean dialog, boolean multiline) {
        SoftInputController c = p.showSoftInput(dialog, "ab", 0, false, multiline, false, "hint", 0);
        idle(0);
        return c;
    }

    /**
     * Advances the main looper's clock by ms and runs everything then due; idle(0) runs only what
     * is already due.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Keys go through onKeyPreIme, which sees them before the input method. The looper is then
     * idled so that posted commit and close work completes.
     */
    private static void key(SoftInputController c, int action, int code) {
        c.editText.onKeyPreIme(code, new KeyEvent(action, code));
        idle(0);
    }

    /**
     * Checks the player's last committed text, its canceled flag and the total commit count so
     * far.
     */
    private void committed(String text, boolean canceled, int count) {
        assertEquals(text, p.softInputText);
        assertEquals(canceled, p.softInputCanceled);
        assertEquals(count, p.softInputCommitCount);
    }

    @Test // the engine opens the dialog input; the typed text is committed on Done and the dialog closes
    public void dialogInputCommitsTypedText() {
        SoftInputController c = open(true, false);
        assertTrue(c.getDialog().isShowing());
        assertEquals("ab", c.editText.getText().toString());
        c.editText.setText("hello");
        c.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(0);
        committed("hello", false, 1);
        assertFalse(c.getDialog().isShowing());
        assertEquals(1, p.softInputCloseCount);
    }

    @Test // in the dialog OK commits; back (on release), Escape and a canceled dialog commit as canceled
    public void dialogOkBackEscapeCancel() {
        SoftInputController c = open(true, false);
        ((SoftInputDialog) c.getDialog()).inputLayout.button.performClick();
        idle(0);
        committed("ab", false, 1);
        c = open(true, false);
        key(c, ACTION_DOWN, KEYCODE_BACK);
        // Back on key down does nothing yet and the count is still 1; only the release commits.
        assertEquals(1, p.softInputCommitCount);
        key(c, ACTION_UP, KEYCODE_BACK);
        // A canceled commit still carries the current text, here the preset "ab".
        committed("ab", true, 2);
        assertFalse(c.getDialog().isShowing());
        key(open(true, false), ACTION_DOWN, KEYCODE_ESCAPE);
        committed("ab", true, 3);
        // Canceling the dialog itself, without any key, also commits as canceled.
        open(true, false).getDialog().cancel();
        idle(0);
        committed("ab", true, 4);
        // Each commit in this test also closed its dialog, so the closes equal the commits at 4.
        assertEquals(4, p.softInputCloseCount);
    }

    @Test // the plain input sits in the player, reports open after 400 ms and selections; Done and back commit, hide closes
    public void plainInput() {
        SoftInputController c = p.showSoftInput(false, "abc", 0, false, false, false, "hint", 0);
        // In plain mode the field is a direct child of the player.
        assertSame(p, c.editText.getParent());
        // The open report is delayed: at 399 ms nothing is counted, and one more millisecond
        // crosses 400.
        idle(399);
        assertEquals(0, p.softInputOpenCount);
        idle(1);
        assertEquals(1, p.softInputOpenCount);
        c.editText.setSelection(1, 3);
        assertEquals(1, p.softInputSelectionStart);
        // Selection 1 to 3 is reported as start 1 and length 2.
        assertEquals(2, p.softInputSelectionLength);
        c.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(0);
        committed("abc", false, 1);
        assertNull(c.editText.getParent());
        c = open(false, false);
        key(c, ACTION_UP, KEYCODE_BACK);
        // In plain mode back commits as not canceled.
        committed("ab", false, 2);
        assertNull(c.editText.getParent());
        c = open(false, false);
        // Hiding detaches the field without a commit, so commits stay at 2. This input's pending
        // open report never counts either, leaving opens at 1 and closes at 3: two commits plus
        // the hide.
        p.hideSoftInput();
        idle(400);
        assertNull(c.editText.getParent());
        assertEquals(2, p.softInputCommitCount);
        assertEquals(1, p.softInputOpenCount);
        assertEquals(3, p.softInputCloseCount);
    }

    @Test // Enter commits a single-line input (dialog and plain); in a multiline one only Done commits
    public void enterCommitsOnlySingleLine() {
        for (boolean dialog : new boolean[]{true, false}) {
            // The loop runs twice on the same player, so the expected counts are taken relative to
            // the count at the start of each round.
            int n = p.softInputCommitCount;
            SoftInputController c = open(dialog, true);
            key(c, ACTION_DOWN, KEYCODE_ENTER);
            assertEquals(n, p.softInputCommitCount);
            c.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle(0);
            committed("ab", false, n + 1);
            // A fresh single-line input in the same mode commits on Enter.
            key(open(dialog, false), ACTION_DOWN, KEYCODE_ENTER);
            committed("ab", false, n + 2);
        }
    }

    @Test // secure makes a text type a password (numbers: number password); multiline and autocorrection apply to text only
    public void inputTypeFlags() {
        // The last argument is the secure flag. For type 1 it gives a text password without
        // suggestions, and no multiline or autocorrect bits are set.
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                SoftInputController.inputType(1, false, false, true));
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TYPE_TEXT_FLAG_MULTI_LINE | TYPE_TEXT_FLAG_AUTO_CORRECT,
                SoftInputController.inputType(7, true, true, false));
        // For type 4 secure gives a number password, and the multiline and autocorrect bits asked
        // for by the two middle arguments are dropped.
        assertEquals(TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD, SoftInputController.inputType(4, true, true, true));
    }

    @Test // a character limit cuts the preset and the typed text, no limit keeps them; the field takes the game's type and hint
    public void characterLimit() {
        // The third and sixth arguments reach inputType as type 0 and the secure flag, and the
        // last argument is the 5-character limit.
        SoftInputController c = p.showSoftInput(true, "abcdefgh", 0, false, false, true, "pin", 5);
        idle(0);
        assertEquals("abcde", c.editText.getText().toString());
        c.editText.setText("hello world");
        // The limit also applies to later typing: "hello world" is cut to its first five
        // characters.
        assertEquals("hello", c.editText.getText().toString());
        assertEquals(SoftInputController.inputType(0, false, false, true), c.editText.getInputType());
        assertEquals("pin", c.editText.getHint().toString());
        c = p.showSoftInput(false, "abcdefgh", 0, false, false, false, "", 0);
        // Limit 0 keeps the whole 8-character preset.
        assertEquals("abcdefgh", c.editText.getText().toString());
    }

    @Test // setInputHidden(true) hides the field (dialog: strip invisible and 1 px high), false shows it again
    public void inputVisibility() {
        SoftInputController c = open(true, false);
        // In dialog mode hiding acts on the whole strip, not only the field.
        SoftInputLayout strip = ((SoftInputDialog) c.getDialog()).inputLayout;
        c.setInputHidden(true);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(1, strip.editText.getLayoutParams().height);
        c.setInputHidden(false);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, strip.editText.getLayoutParams().height);
        c = open(false, false);
        c.setInputHidden(true);
        // In plain mode the field itself is made invisible.
        assertEquals(View.INVISIBLE, c.editText.getVisibility());
    }

    @Test // the dialog reports open when its window takes focus, and on each player layout while showing the area above the keyboard
    public void dialogReports() {
        SoftInputController c = open(true, false);
        // The dialog window gaining focus counts as opened at once, without the 400 ms delay of
        // plain mode.
        c.getDialog().getWindow().getDecorView().dispatchWindowFocusChanged(true);
        assertEquals(1, p.softInputOpenCount);
        p.requestLayout();
        idle(100);
        Rect frame = new Rect();
        p.getWindowVisibleDisplayFrame(frame);
        SoftInputLayout strip = ((SoftInputDialog) c.getDialog()).inputLayout;
        // The area is the strip's rectangle at the bottom of the visible frame. For example, with
        // a 1000 px frame and a 100 px strip, top is 900 and right is the strip width.
        assertEquals(frame.height() - strip.getHeight(), p.softInputArea.top);
        assertEquals(strip.getWidth(), p.softInputArea.right);
        assertFalse(p.softInputIsVisible);
        p.hideSoftInput();
        // After hiding, a new layout leaves the cleared area null, so no report comes once the
        // dialog is gone.
        p.softInputArea = null;
        p.requestLayout();
        idle(100);
        assertNull(p.softInputArea);
    }
}
