/*
 * Shared base for option dialogs: it holds one dismiss and one cancel listener set by the caller
 * and calls them after the framework's own handling. On each resume, it asks the host BaseActivity
 * to attach its navigation bar to the dialog's root view. On dismissal while backups are enabled,
 * it moves the bar back to the activity's content view. A landscape rotation makes the dialog
 * window lay itself out again.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.ViewGroup;

import app.base.BaseDialogFragment;
import app.editor.BaseActivity;
import app.project.ui.backup.BackupManager;

public class BaseOptionsDialog extends BaseDialogFragment {
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Stretches the window to fill the screen; does nothing while getDialog() is null, for example
     * before the fragment has built its dialog.
     */
    public void setFullScreen() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // force a relayout of the dialog window after turning to landscape
            if (getDialog() != null) {
                getDialog().getWindow().getDecorView().requestLayout();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        // Gives the navigation bar back to the activity's content view once the dialog is gone;
        // the cast expects the host to be a BaseActivity.
        if (getActivity() != null && BackupManager.isBackupEnabled()) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.attachNavBar((ViewGroup) baseActivity.findViewById(android.R.id.content));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The instanceof check lets the dialog run in other hosts, where no navigation bar is
        // attached.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity != null
                    && getView() != null && getView().getRootView() != null) {
                baseActivity.attachNavBar((ViewGroup) getView().getRootView());
            }
        }
    }
}
