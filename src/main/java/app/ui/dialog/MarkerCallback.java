package app.ui.dialog;

/**
 * Marks an object that the editor hands to its dialogs as its callback; it adds no methods.
 */
public interface MarkerCallback {
}
