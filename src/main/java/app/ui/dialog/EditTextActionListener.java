/*
 * Keyboard callbacks for the color dialog's fields that switch the dialog window's fullscreen
 * flags, but only when TextFitUtil.isRealDevice returns false; otherwise the window is left
 * untouched. onKeyboardShown always returns true and onBackPressed always returns false.
 */
package app.ui.dialog;

import android.view.WindowManager;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.widget.AdvEditText;

public class EditTextActionListener implements AdvEditText.ActionListener {
    public final ColorBoardDialog dialog;

    public EditTextActionListener(ColorBoardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onKeyboardHidden() {
        boolean realDevice = TextFitUtil.isRealDevice();
        if (!realDevice) {
            // The mask covers both flags but the value holds only FULLSCREEN, so hiding the
            // keyboard turns fullscreen on and clears FORCE_NOT_FULLSCREEN.
            this.dialog.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    @Override
    public boolean onKeyboardShown() {
        boolean realDevice = TextFitUtil.isRealDevice();

        if (!realDevice) {
            // Sets FORCE_NOT_FULLSCREEN alone; the FULLSCREEN bit lies outside the mask and keeps
            // its value.
            this.dialog.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
