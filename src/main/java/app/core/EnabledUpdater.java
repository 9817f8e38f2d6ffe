/*
 * Main-thread step for PostingActionCallback: sets the controller's edit button enabled state from
 * the event value.
 */
package app.core;

import android.view.View;

public class EnabledUpdater implements Runnable {
    public final PostingActionCallback callback;
    public final Object value;

    public EnabledUpdater(PostingActionCallback callback, Object value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        View button = EditorToolbarController.getEditButton(callback.controller);
        // The value must be a Boolean: null fails on unboxing, and any other type throws
        // ClassCastException.
        button.setEnabled((Boolean) value);
    }
}
