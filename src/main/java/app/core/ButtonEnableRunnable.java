/*
 * Main-thread task that applies the value from a ButtonEnableDeferral event to the split button's
 * enabled state.
 */
package app.core;

public class ButtonEnableRunnable implements Runnable {
    public final ButtonEnableDeferral owner;
    public final Object value;

    public ButtonEnableRunnable(ButtonEnableDeferral buttonEnableDeferral, Object value) {
        this.owner = buttonEnableDeferral;
        this.value = value;
    }

    @Override
    public void run() {
        // The value must be a non-null Boolean.
        EditorToolbarController.getSplitButton(owner.owner).setEnabled((Boolean) value);
    }
}
