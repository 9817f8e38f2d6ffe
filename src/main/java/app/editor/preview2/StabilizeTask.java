/*
 * Takes the progress and result of one stabilization conversion. The progress dialog appears on
 * the first update below 100 and is dismissed only if it was shown. A reported result whose output
 * file is missing is turned into an error. Success and every error both send the decoder release
 * event; the callback then gets the output path or a null error, except for one error code that
 * returns early.
 */
package app.editor.preview2;

import app.diagnostics.AsyncCallback;
import app.diagnostics.ProgressTask;
import app.editor.EventBus;
import app.iap.Analytics;
import app.ui.dialog.AdProgressDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;

public class StabilizeTask extends ProgressTask<String, Integer, Integer> {
    public final StabilizeController controller;
    public final AdProgressDialog progressDialog;
    public final AsyncCallback<String, Void> callback;

    public boolean dialogShown = false;

    public StabilizeTask(StabilizeController controller, AdProgressDialog progressDialog, AsyncCallback<String, Void> callback) {
        this.controller = controller;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    public final void showProgress(int progress) {
        // A conversion that first reports 100 never shows the dialog, and dismissProgress then has
        // nothing to dismiss.
        if (!dialogShown && progress < 100) {
            dialogShown = true;
            progressDialog.show(StabilizeController.getOwner(controller).editorActivity.getFragmentManager(),
                    "FragmentTagVideoStabilization");
        }
    }

    @Override
    public void onProgress(Integer progress) {
        showProgress(progress);
        // Progress is capped at 99, so the dialog never reads complete before onComplete runs.
        progressDialog.setProgress(Math.min(progress, 99));
    }

    public final void dismissProgress() {
        if (dialogShown) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onComplete(String outputPath) {
        // A missing output file goes through onError, which shows a toast, dismisses the dialog
        // and reports a null error.
        if (!new File(outputPath).exists()) {
            Analytics.reportError("Stabilize_result", "stabilize_fail", "error_code: 40962");
            // means we can't find the output file, should trigger error mechanism.
            onError(40962);
        } else {
            Analytics.reportError("Stabilize_result", "stabilize_success", "stabilize_success");
            EventBus.dispatchNow(EventBus.EventType.SYSTEM_LIBERATE_DECODER);
            callback.notifyComplete(outputPath);
            dismissProgress();
        }
    }

    @Override
    public void onError(Integer errorCode) {
        EventBus.dispatchNow(EventBus.EventType.SYSTEM_LIBERATE_DECODER);
        // Code 41218 only releases the decoder. It shows no toast, leaves the dialog open and does
        // not call the callback.
        if (errorCode == 41218) {
            return;
        }

        if (errorCode == 40967) {
            App.showShortToast(App.getFormattedString(R.string.stabilize_failed_error_code, new Object[]{errorCode}));
        } else if (errorCode == 40964) {
            // 40964 gets its own message without the code; every other code shows the
            // code-formatted message.
            App.showShortToast(App.getStringRes(R.string.stabilize_failed_no_space));
        } else {
            App.showShortToast(App.getFormattedString(R.string.stabilize_failed_error_code, new Object[]{errorCode}));
        }
        Analytics.reportError("Stabilize_result", "Stabilize_fail", "error_code: " + errorCode);
        dismissProgress();
        callback.notifyErrorWithNull();
    }
}
