/*
 * Tests the text field the activity shows when the engine asks for text input. Typing, the done
 * action and a touch outside the field each report to the engine with the callback handle. Text,
 * prompt and bounds set from the engine side change the field without being echoed back. Each test
 * starts with the field activated over "abc" and an empty EngineLog, so event counts start at one.
 */
package se.cyreno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import engine.Engine;
import engine.EngineLog;
import se.cyreno.common.SystemText.Color;
import se.cyreno.common.SystemText.SystemTextFont;

@RunWith(RobolectricTestRunner.class)
public class SystemTextInputTest {

    private static final long CALLBACK = 55;
    private static final Color WHITE = new Color(1, 1, 1, 1);

    private MainActivity activity;
    private SystemTextInput input;
    private EditText field;

    @Before
    public void activate() throws Exception {
        EngineLog.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        input = activity.getTextInput();
        field = (EditText) ((ViewGroup) input.getView()).getChildAt(0);
        // the engine builds its fonts through JNI
        Constructor<?> fontConstructor = SystemTextFont.class.getDeclaredConstructors()[0];
        fontConstructor.setAccessible(true);
        SystemTextFont font = (SystemTextFont) fontConstructor.newInstance("sans", "fonts/DejaVuSans.ttf", 18f, 0f, WHITE, null, null, null, 0f, 0f, 0f, 1f);
        input.activateTextInput("abc", WHITE, font, 0, 10, 100, 300, 60, CALLBACK);
        // Part of activation runs on the GL thread; flushing and then clearing the log keeps
        // activation calls out of each test's counts.
        Engine.flush(activity);
        EngineLog.clear();
    }

    private List<Object> onEvent(int count) {
        return Arrays.asList(Engine.await("SystemTextInput.onEvent", count).args);
    }

    @Test
    public void typingAndDoneReachTheEngine() {
        assertEquals(View.VISIBLE, input.getView().getVisibility());
        assertEquals("abc", field.getText().toString());
        assertTrue(field.hasFocus());

        field.getText().append('d');
        // Each edit reports the whole text, event code 0 and the callback; done reports code 2,
        // and a touch outside the field reports code 1.
        assertEquals(List.of("abcd", 0, CALLBACK), onEvent(1));

        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("abcd", 2, CALLBACK), onEvent(2));
        // The view is hidden through the main looper, so the looper is idled before visibility is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, input.getView().getVisibility());
    }

    @Test
    public void aTouchOutsideTheFieldCancels() {
        long now = SystemClock.uptimeMillis();
        // A touch on the input view away from the field cancels with code 1 and reports the text
        // unchanged.
        input.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 400, 0));
        assertEquals(List.of("abc", 1, CALLBACK), onEvent(1));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, input.getView().getVisibility());
    }

    @Test
    public void setTextKeepsTheCaretWithoutAnEcho() {
        field.setSelection(1, 3);
        input.setText("xyzw", WHITE);
        input.setPrompt("Name", WHITE);
        input.updateTextInputBounds(50, 70, 300, 60);
        Engine.flush(activity);

        assertEquals("xyzw", field.getText().toString());
        // Replacing the text collapses the 1..3 selection to its start, 1.
        assertEquals(1, field.getSelectionStart());
        assertEquals(1, field.getSelectionEnd());
        assertEquals("Name", field.getHint().toString());
        // With the bounds moved to start at x 50, the field is expected at x 40.
        assertEquals(40, field.getX(), 0);
        // Text set from the engine side must never come back to the engine as an edit.
        assertFalse(EngineLog.calls("SystemTextInput.onEvent").stream().anyMatch(call -> "xyzw".equals(call.args[0])));
    }
}
