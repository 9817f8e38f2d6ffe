/*
 * Storage reminder dialog with no title bar whose description gets a caller-supplied message
 * appended. OK cancels the dialog and then calls the optional listener, while cancel only closes
 * it. The message is saved in the instance state and restored when the fragment is recreated.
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

public class StorageRemindDialog extends BaseOptionsDialog
{
    /**
     * Called only from the OK button, with that button's view id as the which argument; it may
     * stay null.
     */
    public DialogInterface.OnClickListener listener = null;
    public String message = null;

    public static DialogInterface.OnClickListener getListener(StorageRemindDialog dialog)
    {
        return dialog.listener;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features have to be requested before any content is added, so this happens on the
        // newly created dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialog = inflater.inflate(R.layout.dialog_remind_storage, null);
        // A recreated fragment gets its message back from the saved state.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
        bindViews(dialog);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreateView reads back.
        outState.putString("message", message);
    }

    public void setListener(DialogInterface.OnClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Must be called before the view is created. bindViews reads it only once; it is kept in the
     * saved state.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    public final void bindViews(View view)
    {
        TextView descTView = (TextView) view.findViewById(R.id.Storage_Remind_desc);
        // The message is added after the layout's own text, with one space between them.
        descTView.setText(descTView.getText() + " " + message);
        view.findViewById(R.id.btn_remind_ok).setOnClickListener(new StorageRemindOkListener(this));
        view.findViewById(R.id.btn_remind_cancel).setOnClickListener(new StorageRemindCancelListener(this));
    }
}
