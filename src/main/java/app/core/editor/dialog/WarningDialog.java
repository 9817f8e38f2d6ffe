/*
 * Shows a confirmation dialog for a warning type and remembers, in a shared preference store keyed
 * by the type's enum name, whether the warning should stop appearing. Callers check
 * WarningType.shouldShow before calling showWarning, and the dialog's button handler writes the
 * flag that later checks read.
 */
package app.core.editor.dialog;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import app.diagnostics.PreferenceStore;
import app.ui.dialog.ConfirmDialog;
import com.torletro.powerdirector.DRA140414_02.R;

/**
 * A one-off warning with a help tip box: clearing the box keeps the warning from showing again.
 */
public class WarningDialog {
    /**
     * A plain PreferenceStore, so its file is named app.diagnostics.PreferenceStore; it is built
     * from the current application when this class loads.
     */
    public static final PreferenceStore STORE = new PreferenceStore();
    public final Context context;

    public WarningDialog(Context context) {
        this.context = context;
    }

    public enum WarningType {
        GOOGLE_DRIVE_UPLOADING_WARNING(R.string.message_title_warning, R.string.google_drive_upload_project_title);

        public final int titleRes;
        public final int messageRes;

        WarningType(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        public boolean shouldShow() {
            // A key that has never been stored reads as false, so a fresh install shows every
            // warning.
            return !STORE.getBoolean(name(), false);
        }
    }

    public void showWarning(final WarningType type, FragmentManager fragmentManager) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(this.context.getString(type.titleRes));
        dialog.setContent(this.context.getString(type.messageRes));
        dialog.setShowHelpTip(true);
        dialog.setButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the tip box is left unchecked, GOOGLE_DRIVE_UPLOADING_WARNING is stored as
                // true and shouldShow returns false from then on; a checked box writes nothing.
                if (!dialog.isHelpTipChecked()) {
                    STORE.putBoolean(type.name(), true);
                }
                dialog.dismiss();
            }
        }, null, null, null);
        dialog.show(fragmentManager, type.name());
    }
}
