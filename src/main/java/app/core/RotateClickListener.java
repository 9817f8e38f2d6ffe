/*
 * Click handler that posts a rotate event on the event bus and logs a rotate-click analytics
 * event, leaving the popup menu and the editor panel open, unlike the crop and pan-and-zoom
 * handlers.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;
import app.iap.FlurryAnalytics;

import java.util.HashMap;

public class RotateClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public RotateClickListener(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_ROTATE);

        HashMap<String,String> params = new HashMap<String, String>();
        EditorToolbarController.addAnalyticsParams(controller, params);
        FlurryAnalytics.logEventWithParams("click_rotate_button", params);
    }
}
