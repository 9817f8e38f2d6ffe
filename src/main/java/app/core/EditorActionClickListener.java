/*
 * Click handler that refreshes the editor activity's timeline layout, then dismisses the popup
 * menu and hides the editor panel. The click is ignored when the activity reference is cleared.
 */
package app.core;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorActionClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public EditorActionClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity != null) {
            activity.refreshTimelineLayout();
            EditorToolbarController.getPopupMenu(owner).dismiss();
            owner.hideEditorPanel();
        }
    }
}
