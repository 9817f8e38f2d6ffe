/*
 * Click handler that hides the popup menu and editor panel, opens the reverse dialog on the editor
 * activity and logs the click with analytics parameters from the owner. It returns early when the
 * activity reference is cleared.
 */
package app.core;

import android.view.View;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class ReverseClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public ReverseClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity == null) {
            return;
        }
        EditorToolbarController.getPopupMenu(owner).hide(false);
        owner.hideEditorPanel();
        activity.showReverseDialog();
        // The map starts empty, and addAnalyticsParams fills it before it is sent.
        HashMap<String, String> params = new HashMap<>();
        EditorToolbarController.addAnalyticsParams(owner, params);
        FlurryAnalytics.logEventWithParams("click_reverse_button", params);
    }
}
