/*
 * Handles the conversion dialog being cancelled from outside. It logs the same analytics, stops
 * the converter and reports the same null error as the cancel button, but with status
 * Cancel[Outside] and no dismiss call, since a cancelled dialog is already closing.
 */
package app.editor.preview2;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;

import java.util.HashMap;
import java.util.Map;

public class CancelDialogListener implements DialogInterface.OnCancelListener
{
    public final ImportConversionHelper conversionHelper;
    public final String mode;
    public final AsyncCallback callback;

    public CancelDialogListener(ImportConversionHelper conversionHelper, String mode, AsyncCallback callback)
    {
        this.conversionHelper = conversionHelper;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        Map<String, String> params = new HashMap<>();
        params.put("forPiP", String.valueOf(" (PiP)".equals(mode)));
        params.put("status", "Cancel[Outside]");
        FlurryAnalytics.logEventWithParams("edit_high_res", params);
        ImportConversionHelper.getConverter(conversionHelper).stopConversion();
        if (callback != null)
        {
            callback.notifyErrorWithNull();
        }
    }
}
