/*
 * Runs when the stabilization dialog is cancelled outside its buttons. It logs the cancel event
 * with the PiP flag, stops the conversion, and reports a null error to the callback when one is
 * set. Unlike the button handler, it does not dismiss the dialog.
 */
package app.editor.preview2;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;

import java.util.HashMap;
import java.util.Map;

public class StabilizeCancelListener implements DialogInterface.OnCancelListener {
    public final StabilizeController controller;
    public final String mode;
    public final AsyncCallback<String, Void> callback;

    public StabilizeCancelListener(StabilizeController controller, String mode, AsyncCallback<String, Void> callback) {
        this.controller = controller;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("forPiP", String.valueOf(" (PiP)".equals(mode)));
        params.put("status", "Cancel[Outside]");
        FlurryAnalytics.logEventWithParams("edit_stabilize", params);

        StabilizeController.getNotifier(controller).stopConversion();
        if (callback != null) {
            callback.notifyErrorWithNull();
        }
    }
}
