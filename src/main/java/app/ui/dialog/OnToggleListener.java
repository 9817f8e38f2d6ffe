/*
 * Single-method callback that receives a toggle's new checked state.
 */
package app.ui.dialog;

public interface OnToggleListener {
    void onToggle(boolean isChecked);
}
