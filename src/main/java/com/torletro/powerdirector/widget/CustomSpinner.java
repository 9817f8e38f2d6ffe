/*
 * Tracks whether the drop-down is showing and reports its opening and closing to one callback. A
 * click raises the flag and reports the opening before the spinner shows its list. The close is
 * taken from the window getting focus back or from the view leaving its window. closed() runs only
 * while the flag is up, so each opening is reported closed at most once.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that tells a callback when its drop-down opens and closes.
 */
public class CustomSpinner extends Spinner {

    public interface SpinnerEventsCallback {
        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }

    private SpinnerEventsCallback listener;
    private boolean dropDownShowing;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(SpinnerEventsCallback callback) {
        listener = callback;
    }

    public boolean isDropDownShowing() {
        return dropDownShowing;
    }

    public int getSelection() {
        return getSelectedItemPosition();
    }

    @Override
    public boolean performClick() {
        // Raised before super.performClick, so the flag is up by the time the list takes window
        // focus away.
        dropDownShowing = true;
        if (listener != null) {
            listener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    /** The window gets its focus back when the drop-down closes. */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus coming back with the flag down, as after some other dialog, reports nothing.
        if (dropDownShowing && hasWindowFocus) {
            closed();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dropDownShowing) {
            closed();
        }
    }

    private void closed() {
        // Cleared before the callback, so a callback that reads isDropDownShowing sees false.
        dropDownShowing = false;
        if (listener != null) {
            listener.onSpinnerClosed(this);
        }
    }
}
