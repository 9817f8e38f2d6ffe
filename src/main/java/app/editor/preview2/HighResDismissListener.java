/*
 * When the high-resolution confirm dialog is dismissed, reports failure to the waiting callback
 * with a null result. It then logs an analytics event named edit_high_res. The event carries
 * status Leave and a forPiP value, which is the item's installed flag as text. The callback is
 * notified before the event is logged.
 */
package app.editor.preview2;

import java.util.HashMap;
import java.util.Map;

import app.diagnostics.AsyncCallback;
import app.editor.items.VideoItem;
import app.iap.FlurryAnalytics;
import app.ui.dialog.ConfirmDialog;

public class HighResDismissListener implements ConfirmDialog.DismissListener {
    public final ImportConversionHelper helper;
    public final AsyncCallback callback;
    public final VideoItem item;

    /**
     * @param helper The parent helper
     * @param callback The callback
     * @param item The target item
     */
    public HighResDismissListener(
            final ImportConversionHelper helper,
            final AsyncCallback callback,
            VideoItem item
    ) {
        this.helper = helper;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onDismiss() {
        this.callback.notifyErrorWithNull();
        Map<String, String> params = new HashMap<String, String>();
        params.put("forPiP", String.valueOf(this.item.installed));
        params.put("status", "Leave");
        FlurryAnalytics.logEventWithParams(
                "edit_high_res",
                params);
    }
}
