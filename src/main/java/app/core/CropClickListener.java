/*
 * Click handler for the crop action: it posts a crop event on the event bus, dismisses the
 * toolbar's popup menu with animation and hides the editor panel. It then logs a crop-click
 * analytics event built from the controller's parameters.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;
import app.iap.FlurryAnalytics;

import java.util.HashMap;

public class CropClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public CropClickListener(EditorToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_CROP);
        EditorToolbarController.getPopupMenu(controller).dismiss();
        controller.hideEditorPanel();

        HashMap<String, String> params = new HashMap<String, String>();
        EditorToolbarController.addAnalyticsParams(controller, params);
        FlurryAnalytics.logEventWithParams("click_crop_button", params);
    }
}
