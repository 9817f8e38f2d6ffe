package app.copyright;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Reminds the user, before a movie is shared to Facebook or YouTube, to hold the rights to what it
 * shows. Each reminder is shown until the user clears its help-tip box.
 */
public class CopyrightHelper {
    public static final String PREFS_NAME = "copyright_reminder";
    public final Activity activity;

    public CopyrightHelper(Activity activity) {
        this.activity = activity;
    }

    public enum ReminderType {
        FACEBOOK_COPYRIGHT_AFTER_SHARE,
        YOUTUBE_COPYRIGHT_AFTER_SHARE;

        public boolean shouldShow() {
            return getPreferences().getBoolean(name(), true);
        }

        public void setShouldShow(boolean show) {
            getPreferences().edit().putBoolean(name(), show).apply();
        }

        private static SharedPreferences getPreferences() {
            return App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static class ReminderDialog extends ConfirmDialog {
    }

    /**
     * Shows the reminder; the action runs when it is dismissed, after a cleared help-tip box (as in
     * the other tip dialogs) is stored as "don't show again".
     */
    public ReminderDialog showReminder(final ReminderType type, FragmentManager fragmentManager, final Runnable action) {
        final ReminderDialog dialog = new ReminderDialog();
        dialog.setTitle(activity.getString(R.string.app_name));
        dialog.setContent(activity.getString(R.string.copyright_reminder_before_share));
        dialog.setShowHelpTip(true);
        dialog.setButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        }, null, null, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!dialog.isHelpTipChecked()) {
                    type.setShouldShow(false);
                }
                action.run();
            }
        });
        dialog.show(fragmentManager, "CopyrightReminder");
        return dialog;
    }
}
