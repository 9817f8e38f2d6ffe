/*
 * Shows or updates the preview activity's progress dialog, which is stored on the activity so that
 * one dialog is reused across calls. A null progress asks for an indeterminate spinner. A value
 * asks for a horizontal bar and animates it to that fraction. An existing dialog of the wrong kind
 * is dismissed and rebuilt, and cancel and dismiss handling are set up only when a dialog is
 * created.
 */
package app.feedback.post;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.torletro.powerdirector.feedback.PreviewFeedbackActivity;

public class ShowProgressTask implements Runnable {
    public ShowProgressTask(PreviewFeedbackActivity activity,
                                      Float progress,
                                      int messageId,
                                      DialogInterface.OnClickListener cancelListener,
                                      Runnable dismissAction) {
        this.activity = activity;
        this.progress = progress;
        this.messageId = messageId;
        this.cancelListener = cancelListener;
        this.dismissAction = dismissAction;
    }

    @Override
    public void run() {
        // Recreate the dialog when its mode (determinate or not) does not match the request
        if (PreviewFeedbackActivity.getProgressDialog(activity) != null && progress == null ^ ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).isIndeterminate()) {
            Log.e("BaseAct showProgress", "dismiss current ProgressDialog");
            PreviewFeedbackActivity.getProgressDialog(activity).dismiss();
            PreviewFeedbackActivity.setProgressDialog(activity, null);
        }
        if (PreviewFeedbackActivity.getProgressDialog(activity) == null) {
            // A dialog is built and shown only when none exists, so repeated calls with a progress
            // value only animate the existing bar.
            PreviewFeedbackActivity.setProgressDialog(activity, new ProgressDialog(activity));
            ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setMessage(activity.getString(messageId));
            PreviewFeedbackActivity.getProgressDialog(activity).setOnDismissListener(new ProgressDismissListener(this));
            // setProgressNumberFormat(null) hides the count text, leaving only the percentage
            // shown.
            if (progress != null) {
                ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setIndeterminate(false);
                ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setProgressNumberFormat(null);
            } else {
                ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setIndeterminate(true);
                ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            // With a cancel listener, both the Cancel button and a dialog cancel such as back
            // reach that same listener, the latter through ProgressCancelListener. Without one,
            // the dialog cannot be cancelled.
            if (cancelListener != null) {
                PreviewFeedbackActivity.getProgressDialog(activity).setCancelable(true);
                ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        activity.getResources().getText(android.R.string.cancel),
                        cancelListener);
                PreviewFeedbackActivity.getProgressDialog(activity).setOnCancelListener(new ProgressCancelListener(this));
            } else
                PreviewFeedbackActivity.getProgressDialog(activity).setCancelable(false);

            ((ProgressDialog) PreviewFeedbackActivity.getProgressDialog(activity)).setMax(10000);
            PreviewFeedbackActivity.getProgressDialog(activity).show();
        }
        // Progress is a fraction scaled against the maximum of 10000, so 0.25 animates the bar to
        // 2500 over one second on a decelerating curve.
        if (progress != null) {
            // The animator drives the dialog's progress property by name, starting from the value
            // it currently shows.
            ObjectAnimator anim = ObjectAnimator.ofInt(PreviewFeedbackActivity.getProgressDialog(activity), "progress",
                    (int) (progress * 10000)).setDuration(1000);
            anim.addListener(new ProgressAnimatorListener(this));
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        }
    }

    public final PreviewFeedbackActivity activity;
    public final Float progress;
    public final int messageId;
    public final DialogInterface.OnClickListener cancelListener;
    public final Runnable dismissAction;

}
