/*
 * Lets a TextInputDialog respond to AdvEditText action-mode and back events. When
 * TextFitUtil.isRealDevice() is false, the window's fullscreen flags are switched for the length
 * of the action mode.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import app.iap.TextFitUtil;
import com.torletro.powerdirector.widget.AdvEditText;

public class WindowFlagCallback implements AdvEditText.ActionListener {

    public final TextInputDialog fragment;

    public WindowFlagCallback(TextInputDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true so the preparing action mode continues; ActionModeCallback returns this value.
     */
    @Override
    public boolean onActionModeStart() {
        if (!TextFitUtil.isRealDevice()) {
            // Remove fullscreen flag
            final Window window = fragment.getDialog().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        return true;
    }

    @Override
    public void onActionModeEnd() {
        if(!TextFitUtil.isRealDevice()) {
            // Restore fullscreen flag
            final Window window = fragment.getDialog().getWindow();
            // The mask covers both bits, so FULLSCREEN is set and FORCE_NOT_FULLSCREEN is cleared
            // in one call.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public boolean onBackPressed() {
        Dialog dialog = fragment.getDialog();
        if (null == dialog)
            return false;

        dialog.cancel();

        return true;
    }
}
