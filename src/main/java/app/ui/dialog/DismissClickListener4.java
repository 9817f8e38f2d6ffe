/*
 * Click listener that dismisses the SettingsFragment it was built with.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener4 implements View.OnClickListener
{
    public final SettingsFragment dialog;

    public DismissClickListener4(SettingsFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
