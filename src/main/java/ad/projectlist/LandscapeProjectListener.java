/*
 * Handles the confirm button of the new-project name dialog for this layout. It checks storage,
 * reads the name and validates it, then reports the trimmed name to the panel and closes the
 * dialog.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.diagnostics.StringUtils;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;

public class LandscapeProjectListener implements View.OnClickListener {
    public final ProjectPanel panel;
    public final View previewView;
    public final String currentName;
    public final AlertDialog namePreviewDialog;

    public LandscapeProjectListener(ProjectPanel panel, View previewView, String currentName, AlertDialog namePreviewDialog) {
        this.panel = panel;
        this.previewView = previewView;
        this.currentName = currentName;
        this.namePreviewDialog = namePreviewDialog;
    }

    @Override
    public void onClick(View button) {
        // If hasEnoughSpace() fails, the listener returns at once and the dialog stays open.
        if (!panel.hasEnoughSpace()) return;
        final EditText editText = (EditText) previewView.findViewById(R.id.text_edit_dialog_editbox);
        String inputText = editText.getText().toString();
        // The hint stands in only when there is no current name and the box is empty. A kept name
        // with an emptied box still goes to validation as "".
        if (StringUtils.isEmpty(currentName) && StringUtils.isEmpty(inputText)) {
            inputText = editText.getHint().toString();
        }
        boolean valid = TextFitUtil.validateProjectName(inputText, editText);
        // Invalid input returns early, leaving the dialog open for correction.
        if (!valid) return;

        // Trimming happens after validation, so validation sees the untrimmed text.
        String trimmedName = inputText.trim();
        // This listener reports code 0; the portrait and square listeners report 2 and 4.
        ProjectPanel.notifyPreviewReadyFor(panel, trimmedName, 0);
        namePreviewDialog.dismiss();
    }
}
