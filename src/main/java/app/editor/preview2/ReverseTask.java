/*
 * Receives a reverse conversion's progress and outcome. Progress goes to the dialog capped at 99,
 * and an existing output file is handed to the callback. Errors show a toast, are reported, close
 * the dialog and notify the callback.
 */
package app.editor.preview2;

import app.editor.EventBus;
import app.ui.dialog.AdProgressDialog;
import app.iap.Analytics;
import app.diagnostics.AsyncCallback;
import app.diagnostics.ProgressTask;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;

public class ReverseTask extends ProgressTask<String, Integer, Integer> {
    private final AsyncCallback<String, Void> callback;
    private final AdProgressDialog dialog;
	private final ReverseController reverseController;

	public ReverseTask(ReverseController reverseController, AsyncCallback<String, Void> callback, AdProgressDialog dialog) {
		this.reverseController = reverseController;
		this.callback = callback;
        this.dialog = dialog;
	}

	@Override
	public void onComplete(String tag) {
		File reversedFile = new File(tag);
		// Completion counts as success only if the output file named by tag exists; otherwise it
		// is routed to onError with code 41217.
		if (reversedFile.exists()) {
			Analytics.reportError("Reverse_result", "reverse_success", "reverse_success");
			EventBus.dispatchNow(EventBus.EventType.SYSTEM_LIBERATE_DECODER);
            callback.notifyComplete(tag);
            dialog.dismissAllowingStateLoss();
		} else {
			Analytics.reportError("Reverse_result", "reverse_fail", "error_code: 41217");
			onError(41217);
		}
	}

	@Override
	public void onProgress(Integer progress) {
		// Capped at 99, so a reported 100 shows as 99; the dialog is dismissed only by onComplete
		// or onError.
		dialog.setProgress(Math.min(progress, 99));
	}

	@Override
	public void onError(Integer errorNumber) {
		// The decoder is liberated for every error, including 41218, which then returns with no
		// toast, report, dismissal or callback.
		EventBus.dispatchNow(EventBus.EventType.SYSTEM_LIBERATE_DECODER);
		if(errorNumber == 41218){
			return;
		}
		
		if (errorNumber == 40967) {
			App.showShortToast(App.getStringRes(R.string.reverse_failed_no_license));
		} else if (errorNumber == 40964) {
			App.showShortToast(App.getStringRes(R.string.reverse_failed_no_space));
		} else {
			App.showShortToast(App.getFormattedString(R.string.reverse_failed_error_code, new Object[]{errorNumber}));
		}

		Analytics.reportError("Reverse_result", "reverse_fail", "error_code: " + errorNumber);
		dialog.dismissAllowingStateLoss();
		callback.notifyErrorWithNull();
	}
}
