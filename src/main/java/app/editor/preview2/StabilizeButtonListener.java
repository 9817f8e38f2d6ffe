/*
 * Handles the cancel button of the stabilization progress dialog. It logs a cancel analytics event
 * flagged by whether the clip is PiP, stops the running conversion, and reports a null error to
 * the callback when one is set. Finally it dismisses the dialog.
 */
package app.editor.preview2;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;
import app.ui.dialog.AdProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class StabilizeButtonListener implements View.OnClickListener {
    public final StabilizeController controller;
    public final String mode;
    public final AsyncCallback<String, Void> callback;
    public final AdProgressDialog dialog;

    public StabilizeButtonListener(StabilizeController controller, String mode, AsyncCallback<String, Void> callback, final AdProgressDialog dialog) {
        this.controller = controller;
        this.mode = mode;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        // mode is " (PiP)" only for picture-in-picture runs, so forPiP is the string "true" or
        // "false".
        params.put("forPiP", String.valueOf(" (PiP)".equals(mode)));
        params.put("status", "Cancel[Button]");
        FlurryAnalytics.logEventWithParams("edit_stabilize", params);

        StabilizeController.getNotifier(controller).stopConversion();
        if (callback != null) {
            callback.notifyErrorWithNull();
        }
        dialog.dismissAllowingStateLoss();
    }
}
