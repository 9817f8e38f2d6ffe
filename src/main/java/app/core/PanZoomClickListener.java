/*
 * Click handler for the pan-and-zoom action: it posts that event on the event bus, dismisses the
 * toolbar's popup menu with animation and hides the editor panel, then logs a click analytics
 * event built from the controller's parameters.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;
import app.iap.FlurryAnalytics;

import java.util.HashMap;

public class PanZoomClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public PanZoomClickListener(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_PAN_AND_ZOOM);
        EditorToolbarController.getPopupMenu(controller).dismiss();
        controller.hideEditorPanel();

        HashMap<String,String> params = new HashMap<String, String>();
        EditorToolbarController.addAnalyticsParams(controller, params);
        FlurryAnalytics.logEventWithParams("click_KenBurns_button", params);
    }
}
