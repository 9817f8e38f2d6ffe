/*
 * Handles the reverse progress dialog being cancelled rather than closed by its button. It logs
 * edit_reverse with status Cancel[Outside], stops the conversion and reports a null error to the
 * callback when one is present.
 */
package app.editor.preview2;

import android.content.DialogInterface;

import app.iap.FlurryAnalytics;
import app.diagnostics.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

public class ReverseCancelListener implements DialogInterface.OnCancelListener {
	private final ReverseController owner;
	private final String source;
	private final AsyncCallback callback;

	public ReverseCancelListener(ReverseController controller, String forWho, AsyncCallback asyncCallback) {
		owner = controller;
		source = forWho;
		callback = asyncCallback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
        Map<String, String> params = new HashMap<String, String>();
        // As in the button listener, forPiP is "true" only for the " (PiP)" source tag.
        params.put("forPiP", String.valueOf(" (PiP)".equals(source)));
        params.put("status", "Cancel[Outside]");
        FlurryAnalytics.logEventWithParams("edit_reverse", params);
		ReverseController.getReverser(owner).stopConversion();
		if (callback != null) {
			callback.notifyErrorWithNull();
		}
	}
}
