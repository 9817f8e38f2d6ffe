/*
 * Confirms the name dialog for portrait projects. It checks storage, picks the typed text or the
 * hint, validates it, reports the trimmed name to the panel and dismisses the dialog.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.diagnostics.StringUtils;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;

public class PortraitProjectListener implements View.OnClickListener {
    public final ProjectPanel panel;
    public final View previewView;
    public final String currentName;
    public final AlertDialog namePreviewDialog;

    public PortraitProjectListener(ProjectPanel panel, View previewView, String currentName, AlertDialog namePreviewDialog) {
        this.panel = panel;
        this.previewView = previewView;
        this.currentName = currentName;
        this.namePreviewDialog = namePreviewDialog;
    }

    @Override
    public void onClick(final View button) {
        // Not enough space returns at once and keeps the dialog open.
        if (!panel.hasEnoughSpace()) return;
        final EditText editText = (EditText) previewView.findViewById(R.id.text_edit_dialog_editbox);
        String inputText = editText.getText().toString();
        // Example: no current name and an empty box, so the hint text becomes the name. If a
        // current name exists, an empty box stays "" and goes to validation.
        if (StringUtils.isEmpty(currentName) && StringUtils.isEmpty(inputText)) {
            inputText = editText.getHint().toString();
        }
        // Project name validation
        boolean valid = TextFitUtil.validateProjectName(inputText, editText);
        // On failure the dialog is left open. Dismissal happens only after a successful report
        // below.
        if (!valid) return;

        // Validation ran on the untrimmed text, and only the reported name is trimmed.
        String trimmedName = inputText.trim();
        // Same flow as the landscape and square listeners; only the code passed here, 2, differs.
        ProjectPanel.notifyPreviewReadyFor(panel, trimmedName, 2);
        namePreviewDialog.dismiss();
    }
}
