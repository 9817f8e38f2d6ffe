/*
 * Handles the cancel button of the conversion progress dialog. It logs an edit_high_res event with
 * status Cancel[Button], stops the helper's converter, reports a null error to the callback when
 * one was given, and dismisses the dialog even if state was already saved.
 */
package app.editor.preview2;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;
import app.ui.dialog.AdProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ButtonCancelListener implements View.OnClickListener
{
    public final ImportConversionHelper conversionHelper;
    public final String mode;
    public final AsyncCallback callback;
    public final AdProgressDialog dialog;

    public ButtonCancelListener(ImportConversionHelper conversionHelper, String mode, AsyncCallback callback,
            AdProgressDialog dialog)
    {
        this.conversionHelper = conversionHelper;
        this.mode = mode;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        Map<String, String> params = new HashMap<>();
        // forPiP is "true" only when mode equals " (PiP)" exactly, including the leading space.
        params.put("forPiP", String.valueOf(" (PiP)".equals(mode)));
        params.put("status", "Cancel[Button]");
        FlurryAnalytics.logEventWithParams("edit_high_res", params);
        ImportConversionHelper.getConverter(conversionHelper).stopConversion();
        if (callback != null)
        {
            callback.notifyErrorWithNull();
        }
        dialog.dismissAllowingStateLoss();
    }
}
