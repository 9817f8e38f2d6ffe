/*
 * Forwards a click on the panel to the settings fragment's onSettingsClicked handler.
 */
package app.ui.dialog;

import android.view.View;

public class PanelClickListener2 implements View.OnClickListener {
    public final SettingsFragment owner;

    public PanelClickListener2(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onSettingsClicked();
    }
}
