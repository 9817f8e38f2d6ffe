/*
 * Switches the preview dialog window out of fullscreen while the soft keyboard is shown and back
 * afterwards. This happens only when TextFitUtil.isRealDevice() returns false.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.WindowManager;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.widget.AdvEditText;

public class SoftInputListener implements AdvEditText.ActionListener {
    public final ProjectPanel parentpanel;
    public final AlertDialog previewDialog;

    public SoftInputListener(ProjectPanel parentpanel, AlertDialog previewDialog) {
        this.parentpanel = parentpanel;
        this.previewDialog = previewDialog;
    }

    @Override
    public boolean onSoftInputShown() {
        // On a real device the window flags are left unchanged.
        if (!TextFitUtil.isRealDevice()) {
            // force the dialog out of fullscreen
            previewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSoftInputHidden() {
        if (!TextFitUtil.isRealDevice()) {
            // back to fullscreen, clearing the forced non-fullscreen flag
            previewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
}
