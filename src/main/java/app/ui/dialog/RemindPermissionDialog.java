/*
 * Frameless dialog that reminds the user about a permission. It takes a title and a message as
 * string resource ids and has one OK button handled by RemindCancelListener, which can read
 * okListener through getOkListener. The ids are set before showing and displayed when the view is
 * created. They are also saved in onSaveInstanceState and reapplied in onActivityCreated, so a
 * recreated dialog shows the same text.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class RemindPermissionDialog extends BaseOptionsDialog {
    public View rootView;
    public int titleId;
    public int messageId;
    public DialogInterface.OnClickListener okListener = null;

    public static DialogInterface.OnClickListener getOkListener(RemindPermissionDialog dialog) {
        return dialog.okListener;
    }

    public final void bindButtons() {
        this.rootView.findViewById(R.id.btn_remind_ok).setOnClickListener(new RemindCancelListener(this));
        showTitle(this.titleId);
        showMessage(this.messageId);
    }

    public final void showTitle(int id) {
        TextView textView = (TextView) this.rootView.findViewById(R.id.dialog_title);
        // An id of 0 means none was set, so the view keeps its layout text. For example, a dialog
        // given only a message id leaves its title untouched.
        if (textView == null || id == 0) {
            return;
        }
        textView.setText(getString(id));
    }

    public final void showMessage(int id) {
        TextView textView = (TextView) this.rootView.findViewById(R.id.dialog_message);
        if (textView == null || id == 0) {
            return;
        }
        textView.setText(getString(id));
    }

    public void setOkListener(DialogInterface.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setTitleId(int id) {
        this.titleId = id;
    }

    public void setMessageId(int id) {
        this.messageId = id;
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title must be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be chosen before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the dialog window, not a container, hosts this view.
        this.rootView = inflater.inflate(R.layout.dialog_remind_permission, null);
        bindButtons();
        return this.rootView;
    }

    @Override // android.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated instance starts with both ids at 0, so onCreateView showed nothing; here the
        // saved ids are restored and drawn again. Zeros are saved too, but the 0 check in
        // showTitle and showMessage skips them.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("titleId")) {
                int titleId = savedInstanceState.getInt("titleId");
                this.titleId = titleId;
                showTitle(titleId);
            }
            if (savedInstanceState.containsKey("messageId")) {
                int messageId = savedInstanceState.getInt("messageId");
                this.messageId = messageId;
                showMessage(messageId);
            }
        }
    }

    @Override // android.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleId", this.titleId);
        outState.putInt("messageId", this.messageId);
    }
}
