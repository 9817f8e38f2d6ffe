/*
 * Click handler that hides the editor panel, calls applyToFirstTrack on the editor panel and then
 * logs a duplicate-click analytics event built from the controller's parameters.
 */
package app.core;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.iap.FlurryAnalytics;

import java.util.HashMap;

public class DuplicateClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public DuplicateClickListener(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EditorPanel panel = controller.presenterRefHolder.get();
        // The panel is held by reference and may already be gone; in that case nothing is hidden
        // or applied, but the click is still logged.
        if (panel != null) {
            controller.hideEditorPanel();
            panel.applyToFirstTrack();
        }

        HashMap<String,String> params = new HashMap<String, String>();
        EditorToolbarController.addAnalyticsParams(controller, params);
        FlurryAnalytics.logEventWithParams("click_duplicate_button", params);
    }
}
