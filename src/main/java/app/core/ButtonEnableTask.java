/*
 * Main-thread task that applies the value from a ButtonEnableCallback event to the undo button's
 * enabled state.
 */
package app.core;

public class ButtonEnableTask implements Runnable {
    public final ButtonEnableCallback owner;
    public final Object value;

    public ButtonEnableTask(ButtonEnableCallback buttonEnableCallback, Object value) {
        this.owner = buttonEnableCallback;
        this.value = value;
    }

    @Override
    public void run() {
        // The value must be a non-null Boolean.
        EditorToolbarController.getUndoButton(owner.owner).setEnabled((Boolean) value);
    }
}
