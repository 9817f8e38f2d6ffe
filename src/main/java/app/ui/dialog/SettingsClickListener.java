/*
 * On click, opens the settings fragment's text dialog with From_Setting as its source tag.
 */
package app.ui.dialog;

import android.view.View;

public class SettingsClickListener implements View.OnClickListener {
    public final SettingsFragment owner;

    public SettingsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        SettingsFragment.showTextDialogOf(owner, "From_Setting");
    }
}
