/*
 * Connects a native engine to an Android EditText. The engine calls activateTextInput, setText,
 * setPrompt, updateTextInputBounds and deactivateTextInput, and each of these queues its view work
 * on the view's message queue. Edits, the IME Done action and touches that reach the container are
 * reported back through postOnEvent, which calls the native onEvent inside a Runnable given to the
 * activity's runOnGLThread. The calls carry the event code and the native_callback value stored by
 * the last activateTextInput. The field lives inside a full-screen RelativeLayout, returned by
 * getView, that is visible only while editing. skipTextChangedCallback stops text set by the
 * engine from being echoed back as an edit.
 */
package se.cyreno.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import se.cyreno.common.SystemText.Color;
import se.cyreno.common.SystemText.SystemTextFont;

/**
 * Defines a 'system' text input.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal", "FieldMayBeFinal", "ConstantConditions"})
public class SystemTextInput {

    // Codes compared against activateTextInput's inputType; any value other than INPUT_TEXT
    // selects the numeric keyboard.
    private static int INPUT_TEXT = 0;
    private static int INPUT_NUMBERS = 1;

    // Codes passed as the event argument of the native onEvent.
    private static int EVENT_TEXTCHANGED = 0;
    private static int EVENT_CANCELLED = 1;
    private static int EVENT_RETURNPRESSED = 2;

    private static int TYPE_FIELD = 0;
    private static int TYPE_VIEW = 1;

    // Held weakly so this object does not keep the activity alive; every use goes through get().
    private WeakReference<MainActivity> activity;
    private EditText textInput;
    private TouchCaptureView touchCaptureView;
    // Value set by activateTextInput and sent back unchanged with every event; it stays zero until
    // the first activation.
    private long native_callback;
    // Kept as one instance so the hide path can cancel a pending show with removeCallbacks on the
    // same Runnable.
    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) activity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(textInput, 0);
            }
        }
    };
    // True only during setText's own text replacement, so engine-set text is not reported back as
    // a user edit.
    private boolean skipTextChangedCallback = false;

    public SystemTextInput(MainActivity mainActivity) {
        activity = new WeakReference<>(mainActivity);

        touchCaptureView = new TouchCaptureView(mainActivity);
        touchCaptureView.setVisibility(View.INVISIBLE); // INVISIBLE by default

        textInput = new EditText(mainActivity);
        touchCaptureView.addView(textInput);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("FINDME", "beforeTextChanged " + s + " : " + start + " - " + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("FINDME", "onTextChanged " + s + " : " + start + " - " + before + " - " + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change and reports the whole current text, not the changed
                // range.
                if (!skipTextChangedCallback) {
                    postOnEvent(s.toString(), EVENT_TEXTCHANGED, native_callback);
                }
            }
        });

        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done reports a return and closes input; other actions are just logged.
                // Returning false leaves the EditText's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    postOnEvent(textInput.getText().toString(), EVENT_RETURNPRESSED, native_callback);
                    deactivateTextInput();
                }
                Log.d("FINDME", "onEditorAction: " + actionId + " keyEvent: " + event);
                return false;
            }
        });
    }

    /**
     * Private class that represents a rectangular view that captures all touch input.
     * We use this to block all other touch input when the text field is activated.
     */
    private class TouchCaptureView extends RelativeLayout {
        public TouchCaptureView(Context context) {
            super(context);
            // textInput is a child of touchCaptureView, so we need to set this as MATCH_PARENT as well.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Touches that the EditText does not consume land here and cancel editing. Hiding is
            // posted while the event is sent at once, so the event carries the text as it was at
            // the moment of the touch.
            deactivateTextInput();
            postOnEvent(textInput.getText().toString(), EVENT_CANCELLED, native_callback);

            return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Show or hide the soft input keyboard.
     */
    private void setImeVisibility(final boolean visible) {
        // Posting makes the show run after work already queued on the view, such as the focus
        // request made just before it in activateTextInput.
        if (visible) {
            // Show immediately
            textInput.post(mShowImeRunnable);
        } else {
            // Cancels a show that is still queued, so activating and then deactivating quickly
            // does not bring the keyboard up after it was hidden.
            textInput.removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) activity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * Activate the text input
     */
    @SuppressWarnings("deprecation")
    void activateTextInput(final String text, final Color textColor, SystemTextFont font, final int inputType, final float x, final float y, final float width, final float height, final long native_callback) {
        // The typeface is loaded from assets on the calling thread on every activation and stored
        // on the font object before the UI work is queued.
        font.typeface = Typeface.createFromAsset(activity.get().getAssets(), font.fileName);
        // Stored immediately rather than in the post, so any event sent after this call carries
        // the new value.
        this.native_callback = native_callback;
        textInput.post(new Runnable() {
            @Override
            public void run() {
                textInput.setSingleLine(true);
                // Text mode also removes the background drawable; numeric mode keeps the default
                // one.
                if (inputType == INPUT_TEXT) {
                    textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    textInput.setBackground(null);
                } else {
                    textInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
                textInput.setText(text);
                // Puts the caret at the end, e.g. "abc" gives caret 3. This setText is not guarded
                // by skipTextChangedCallback, so the initial text is also reported as a
                // TEXTCHANGED event.
                textInput.setSelection(textInput.getText().length());
                textInput.setTextColor(textColor.argb());
                textInput.setTypeface(font.typeface);
                textInput.setTextSize(font.size);
                textInput.setX(x);
                textInput.setPadding(0, 0, 10, 0);
                // Centers the field vertically in the given box using int division of its height,
                // e.g. y=100, height=40, field height 31 gives 100+20-15=105.
                textInput.post(() -> {
                    // Must be run in post to get the correct height.
                    textInput.setY(y + height / 2 - textInput.getHeight() / 2);
                    // The container only becomes visible, and starts capturing touches, once the
                    // field has been positioned.
                    touchCaptureView.setVisibility(View.VISIBLE);
                    textInput.setCursorVisible(true);
                    textInput.requestFocus();
                    setImeVisibility(true);
                });
            }
        });
    }

    /**
     * Update the text input bounds
     */
    void updateTextInputBounds(final float x, final float y, final float width, final float height) {
        // Moves the field by fixed offsets with no centering, e.g. x=200, y=300 puts it at 190,
        // 280.
        textInput.post(new Runnable() {
            @Override
            public void run() {
                textInput.setX(x - 10);
                textInput.setY(y - 20);
            }
        });
    }

    /**
     * De activate the text input
     */
    void deactivateTextInput() {
        // Queued on the container; hides the touch-blocking layer first and then the keyboard.
        touchCaptureView.post(new Runnable() {
            @Override
            public void run() {
                touchCaptureView.setVisibility(View.INVISIBLE);
                setImeVisibility(false);
            }
        });
    }

    /**
     * Set/update the current text
     */
    void setText(final String text, final Color textColor) {
        textInput.post(new Runnable() {
            @Override
            public void run() {
                // The flag is set and cleared within one UI-thread run, and TextWatcher callbacks
                // fire synchronously inside setText, so only the replacement below is suppressed.
                skipTextChangedCallback = true;
                
                // Set new text but preserve cursor position.
                int selectionStart = textInput.getSelectionStart();
                int selectionEnd = textInput.getSelectionEnd();
                // Clamps the old selection to the new text, then collapses it to its start, e.g.
                // old 2..5 with new text "abc" gives start 2, end min(5,3)=3, then min(3,2)=2, a
                // caret at 2.
                selectionStart = Math.min(selectionStart, text.length());
                selectionEnd = Math.min(selectionEnd, text.length());
                selectionEnd = Math.min(selectionEnd, selectionStart);
                textInput.setText(text);
                textInput.setTextColor(textColor.argb());
                textInput.setSelection(selectionStart, selectionEnd);
                
                skipTextChangedCallback = false;
            }
        });
    }

    /**
     * Set/update the current prompt
     */
    void setPrompt(final String text, final Color promptColor) {
        textInput.post(new Runnable() {
            @Override
            public void run() {
                // The hint shows only while the field's text is empty.
                textInput.setHint(text);
                textInput.setHintTextColor(promptColor.argb());
            }
        });
    }

    /**
     * Native callback to the engine
     */
    private native void onEvent(String text, int event, long callback);

    /**
     * Post a callback on the OpenGL thread for proper handling
     */
    void postOnEvent(final String text, final int event, final long native_callback) {
        // Text, event and the callback value are captured when posting, so changes to
        // native_callback afterwards do not alter events already queued.
        activity.get().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onEvent(text, event, native_callback);
            }
        });
    }

    /**
     * Get the input field view
     *
     * @return the input field view
     */
    public View getView() {
        // Returns the container rather than the EditText, so the caller adds the whole
        // touch-blocking layer to its layout.
        return touchCaptureView;
    }

}
