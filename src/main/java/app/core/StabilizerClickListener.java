/*
 * Click handler that hides the popup menu and editor panel, asks the editor activity to stabilize
 * with a null argument and logs the click with analytics parameters from the owner. A cleared
 * activity reference ends it early.
 */
package app.core;

import android.view.View;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class StabilizerClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public StabilizerClickListener(EditorToolbarController owner) {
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
        activity.stabilizeClip(null);
        // The map starts empty, and addAnalyticsParams fills it before it is sent.
        HashMap<String, String> params = new HashMap<>();
        EditorToolbarController.addAnalyticsParams(owner, params);
        FlurryAnalytics.logEventWithParams("click_stabilizer_button", params);
    }
}
