/*
 * Handles the Cancel button of the reverse progress dialog. It logs an edit_reverse analytics
 * event, stops the running conversion, reports a null error to the callback if one was given, and
 * dismisses the dialog.
 */
package app.editor.preview2;

import android.view.View;

import app.ui.dialog.AdProgressDialog;
import app.iap.FlurryAnalytics;
import app.diagnostics.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

public class ReverseCancelButtonListener implements View.OnClickListener {
	private final ReverseController owner;
	private final String source;
	private final AsyncCallback callback;
	private final AdProgressDialog dialog;

	public ReverseCancelButtonListener(ReverseController controller, String forWho, AsyncCallback asyncCallback, AdProgressDialog adProgressDialog) {
		owner = controller;
		source = forWho;
		callback = asyncCallback;
		dialog = adProgressDialog;
	}

	@Override
	public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        // forPiP is "true" only when source is exactly " (PiP)", the tag ReverseController sets
        // for MediaClip2 clips.
        params.put("forPiP", String.valueOf(" (PiP)".equals(source)));
        params.put("status", "Cancel[Button]");
        FlurryAnalytics.logEventWithParams("edit_reverse", params);
		ReverseController.getReverser(owner).stopConversion();
		if (callback != null) {
			callback.notifyErrorWithNull();
		}
		dialog.dismissAllowingStateLoss();
	}
}
