/*
 * Dialog fragment that asks the user to resume a paused subscription or continue with limited
 * features. Its two buttons delegate to ManageSubscriptionListener and
 * ResumeContinueClickListener, which reach the callback field. On dismiss, the checkbox state is
 * written under a single key in the activity's private preferences. isResumePending reads that key
 * and defaults to true, and markResumePending sets it back to true.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.diagnostics.AsyncCallback;
import app.iap.TextFitUtil;
import com.torletro.powerdirector.DRA140414_02.R;

public class ResumePausedSubscriptionDialog extends DialogFragment {
    public interface ResumeDialogCallback {
        void onResumePremium();
        void onContinueLimited();
    }
    /**
     * Set by the caller and may stay null; ResumeContinueClickListener checks for that before
     * calling it.
     */
    public ResumeDialogCallback callback;
    /**
     * If set, it is notified through notifyErrorWithNull after each dismissal.
     */
    public AsyncCallback dismissCallback;
    public View contentView;
    public SharedPreferences prefs;
    public CheckBox checkBox;
    /**
     * disableCheckbox clears this flag, and it must be called before onCreateDialog runs for the
     * checkbox to be hidden.
     */
    public boolean showCheckbox = true;
    private static final String RESUME_PAUSED_SUBSCRIPTION = "resumePausedSubscription";

    public static ResumeDialogCallback getCallback(ResumePausedSubscriptionDialog dialog) {
        return dialog.callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // prefs is assigned here because onDismiss writes through it.
        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_resume_paused_subscription, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);

        TextView premiumResume = (TextView) contentView.findViewById(R.id.btnResumePremium);
        premiumResume.setOnClickListener(new ManageSubscriptionListener(this));
        // Both button labels and the title are fitted to a single line.
        TextFitUtil.fitTextToLines(premiumResume, 1);
        TextView continueLimited = (TextView) contentView.findViewById(R.id.btnContinueWithLimited);
        continueLimited.setOnClickListener(new ResumeContinueClickListener(this));
        TextFitUtil.fitTextToLines(continueLimited, 1);

        checkBox = (CheckBox) contentView.findViewById(R.id.help_enable_tip);
        if (!showCheckbox) {
            checkBox.setVisibility(View.GONE);
        }
        TextFitUtil.fitTextToLines((TextView) contentView.findViewById(R.id.dialog_title), 1);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // checkBox is null if the dialog is dismissed before onCreateDialog ran, and a hidden
        // checkbox leaves the stored flag untouched.
        if (checkBox != null && showCheckbox) {
            prefs.edit().putBoolean(RESUME_PAUSED_SUBSCRIPTION, checkBox.isChecked()).apply();
        }
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.notifyErrorWithNull();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the dialog, and that dismissal also runs onDismiss, so the checkbox state
        // is saved then too.
        dismiss();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    public void disableCheckbox() {
        showCheckbox = false;
    }

    /**
     * Falls back to the given activity's preferences when called before onCreateDialog. If the key
     * was never written, it returns true.
     */
    public boolean isResumePending(Activity context) {
        if (prefs == null) {
            prefs = context.getPreferences(Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(RESUME_PAUSED_SUBSCRIPTION, true);
    }

    public static void markResumePending(Activity context) {
        context.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(RESUME_PAUSED_SUBSCRIPTION, true).apply();
    }
    public void setDismissCallback(AsyncCallback callback) {
        this.dismissCallback = callback;
    }
}
