/*
 * Click handler that asks the editor panel, if still reachable, to toggle the transition direction
 * and then logs a flip-click analytics event; unlike the crop handler, it leaves the popup menu
 * and editor panel open.
 */
package app.core;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.iap.FlurryAnalytics;

import java.util.HashMap;

public class FlipClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public FlipClickListener(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EditorPanel panel = controller.presenterRefHolder.get();
        if (panel != null) {
            panel.toggleTransitionDirection();
        }

        HashMap<String,String> params = new HashMap<String, String>();
        EditorToolbarController.addAnalyticsParams(controller, params);
        FlurryAnalytics.logEventWithParams("click_flip_button", params);
    }
}
