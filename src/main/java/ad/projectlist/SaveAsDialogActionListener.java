/*
 * Keyboard callbacks for the save-as name box that change the dialog window's fullscreen flags,
 * but only when TextFitUtil.isRealDevice is false; otherwise the window is left as it is.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.WindowManager;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.widget.AdvEditText;

public class SaveAsDialogActionListener implements AdvEditText.ActionListener {
    public final ProjectPanel panel;
    public final AlertDialog dialog;

    public SaveAsDialogActionListener(ProjectPanel panel, AlertDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onKeyboardHidden() {
        // setFlags with this mask turns FLAG_FULLSCREEN on and FLAG_FORCE_NOT_FULLSCREEN off.
        if (!TextFitUtil.isRealDevice())
            this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public boolean onKeyboardShown() {
        // Turns FLAG_FORCE_NOT_FULLSCREEN on and leaves FLAG_FULLSCREEN as it was; true is
        // returned either way.
        if (!TextFitUtil.isRealDevice())
            this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        return true;
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }
}
