/*
 * Handles input from the rename dialog, reacting only to a confirmed action. If the panel lacks
 * space, or the name fails validation against the dialog's view, the dialog stays open. Otherwise
 * the trimmed name is sent to the panel, shown in the item title view found under the panel's root
 * view, and the dialog is dismissed.
 */
package ad.projectlist;

import android.widget.TextView;

import app.ui.dialog.TextInputDialog;
import app.project.ui.ClipInfo;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;

public class RenameDialogHandler implements TextInputDialog.TextInputListener {
    public final TextInputDialog dialog;
    public final ClipInfo project;
    public final ProjectPanel panel;

    public RenameDialogHandler(ProjectPanel panel, TextInputDialog dialog, ClipInfo project) {
        this.panel = panel;
        this.dialog = dialog;
        this.project = project;
    }

    @Override
    public void onCancel() {
        // no op
    }

    @Override
    public void onDismiss() {
        // no op
    }

    @Override
    public void onTextInput(String value, TextInputDialog.TextInputListener.TextInputAction action) {
        switch (action) {
        case ACTION_CONFIRMED:
            if (!panel.hasEnoughSpace()) {
                return;
            }

            if (TextFitUtil.validateProjectName(value, dialog.getView())) {
                value = value.trim();
                ProjectPanel.notifyRenameFor(panel, project, value);
                TextView nameTextView = panel.rootView.findViewById(R.id.item_title);
                nameTextView.setText(value);
                dialog.dismiss();
            }
        }
        return;
    }
}
