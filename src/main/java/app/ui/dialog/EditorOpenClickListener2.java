/*
 * On click, opens the product website through the hosting activity. It does nothing when the
 * fragment is detached (null activity) or when the hosting activity is not an EditorActivity.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorOpenClickListener2 implements View.OnClickListener {
    public final SettingsFragment owner;

    public EditorOpenClickListener2(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Activity activity = owner.getActivity();
        if (activity != null && activity instanceof EditorActivity) {
            ((EditorActivity)activity).openProductWebsite();
        }
    }
}
