/*
 * Click handler that opens the opacity panel, hides the popup menu and logs the click with
 * analytics parameters from the owner. All of this is skipped when the activity reference is
 * cleared.
 */
package app.core;

import android.view.View;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class OpacityClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public OpacityClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity != null) {
            // Here the panel opens before the menu hides, and hideEditorPanel is not called.
            activity.showOpacityPanel();
            EditorToolbarController.getPopupMenu(owner).hide(false);
            HashMap<String, String> params = new HashMap<>();
            EditorToolbarController.addAnalyticsParams(owner, params);
            FlurryAnalytics.logEventWithParams("click_opacity_button", params);
        }
    }
}
