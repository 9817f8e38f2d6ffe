/*
 * Click handler that, while the activity is still reachable, opens its effect dialog, dismisses
 * the popup menu and logs a volume-click analytics event; unlike the crop handler, it does not
 * hide the editor panel, and nothing happens if the activity is gone.
 */
package app.core;

import android.view.View;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class VolumeClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public VolumeClickListener(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(controller).get();
        if (activity != null) {
            activity.showEffectDialog();
            EditorToolbarController.getPopupMenu(controller).dismiss();

            HashMap<String, String> params = new HashMap<String, String>();
            EditorToolbarController.addAnalyticsParams(controller, params);
            FlurryAnalytics.logEventWithParams("click_volume_button", params);
        }
    }
}
