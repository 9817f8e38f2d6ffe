package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.ui.dialog.ActionModeCallback;

/**
 * EditText that tells an ActionListener when it takes the keyboard (focus), when the back key
 * closes it, when the IME's done action is pressed and when the text selection action mode starts
 * and ends. Each listener implements the events it cares about; the others keep the defaults.
 */
public class AdvEditText extends EditText {

    public interface ActionListener {
        /** Focus taken, keyboard coming up. */
        default boolean onKeyboardShown() { return onSoftInputShown(); }
        default boolean onSoftInputShown() { return false; }
        /** Back key while the keyboard is up; the keyboard goes down. */
        default void onKeyboardHidden() { onSoftInputHidden(); }
        default void onSoftInputHidden() { }
        /** Back key; true consumes it. */
        default boolean onBackPressed() { return onCancel() || isEventConsumed(); }
        default boolean onCancel() { return false; }
        default boolean isEventConsumed() { return false; }
        /** IME done action; true consumes it. */
        default boolean onDone() { onEditAction(); return false; }
        default void onEditAction() { }
        /** Focus lost. */
        default void onDismiss() { }
        /** Selection action mode; false refuses it. */
        default boolean onActionModeStart() { return true; }
        default void onActionModeEnd() { }
    }

    /** The same listener under the name the effect widgets use. */
    public interface OnActionListener extends ActionListener {
    }

    private ActionListener actionListener;
    private boolean inActionMode;

    public AdvEditText(Context context) {
        super(context);
        init();
    }

    public AdvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setCustomSelectionActionModeCallback(new ActionModeCallback(this));
    }

    public static ActionListener getActionListener(AdvEditText editText) {
        return editText.actionListener;
    }

    public static void setInActionMode(AdvEditText editText, boolean inActionMode) {
        editText.inActionMode = inActionMode;
    }

    public void setOnActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (actionListener == null) {
            return;
        }
        if (focused) {
            actionListener.onKeyboardShown();
        } else {
            actionListener.onDismiss();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && actionListener != null) {
            actionListener.onKeyboardHidden();
            if (actionListener.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE && actionListener != null && actionListener.onDone()) {
            return;
        }
        super.onEditorAction(actionCode);
    }
}
