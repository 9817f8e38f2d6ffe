/*
 * Shows an account-hold notice from a custom layout inside an AlertDialog, with an update button
 * handled by AccountUpdateClickListener. Every dismissal, including the forced one on each pause,
 * completes the optional AsyncCallback with null, so the caller hears back once the dialog goes
 * away.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.DRA140414_02.R;

public class AccountHoldDialog extends DialogFragment {
    public AsyncCallback listener;

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog.Builder hosts the view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_hold, null);
        ((TextView) view.findViewById(R.id.txt_message)).setText(getHoldMessage());
        view.findViewById(R.id.btn_update).setOnClickListener(new AccountUpdateClickListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    public final String getHoldMessage() {
        return getString(R.string.payment_fail_message_account_hold_without_deadline_hint);
    }

    @Override // android.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AsyncCallback callback = this.listener;
        if (callback != null) {
            callback.notifyCompleteWithNull();
        }
    }

    @Override // android.app.Fragment
    public void onPause() {
        super.onPause();
        // Any pause closes the dialog. That runs onDismiss, which completes the callback.
        dismiss();
    }

    public void setListener(AsyncCallback listener) {
        this.listener = listener;
    }
}
