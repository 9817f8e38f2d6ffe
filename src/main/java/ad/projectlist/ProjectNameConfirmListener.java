/*
 * OK handler for the save-as dialog. After the storage check it takes the typed name, falling back
 * to the box's hint, validates it, sends it with the project to the listener's onSaveAs, and
 * closes the dialog.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.iap.TextFitUtil;
import app.diagnostics.StringUtils;
import app.project.ui.ClipInfo;

import com.torletro.powerdirector.DRA140414_02.R;

public class ProjectNameConfirmListener implements View.OnClickListener {

    public final ProjectPanel panel;
    public final View dialogView;
    public final String defaultName;
    public final ClipInfo project;
    public final AlertDialog dialog;

    public ProjectNameConfirmListener(ProjectPanel panel, View dialogView, String defaultName, ClipInfo project, AlertDialog dialog) {
        this.panel = panel;
        this.dialogView = dialogView;
        this.defaultName = defaultName;
        this.project = project;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // When hasEnoughSpace fails it has already shown a toast, and the dialog stays open.
        if(this.panel.hasEnoughSpace()) {
            EditText editText = (EditText) this.dialogView.findViewById(R.id.text_edit_dialog_editbox);
            String editTextName = editText.getText().toString();
            // The hint is used only when both defaultName and the typed text are empty;
            // showSaveAsDialog passes "" as defaultName, so there an empty box always takes the
            // edit box's hint.
            if(StringUtils.isEmpty(this.defaultName) && StringUtils.isEmpty(editTextName)) {
                CharSequence hintText = editText.getHint();
                editTextName = hintText.toString();
            }

            // The dialog is dismissed only when validation passes, so an invalid name keeps it
            // open. The save-as dialog's name goes to onSaveAs.
            if(TextFitUtil.validateProjectName(editTextName, editText)) {
                // With no listener the name is still validated and the dialog still closes.
                if(ProjectPanel.getListener(this.panel) != null) {
                    ProjectPanel.getListener(this.panel).onSaveAs(this.project, editTextName);
                }
                this.dialog.dismiss();
            }
        }
    }

}
