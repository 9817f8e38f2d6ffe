package app.editor.hint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * One-time feature hints of the editor. Each hint is shown until the user has seen it once; the
 * seen state is kept in the activity's shared preferences.
 */
public class HintManager {
    private static final String PREFS = "editor_hints";
    private static SharedPreferences prefs;

    /** The editor features that carry a hint. TIMELINE is the hint of the bare timeline. */
    public enum HintType {
        TIMELINE, VIDEO_SPEED, VIDEO_STABILIZE, PHOTO_CROPPING, VIDEO_CROPPING, KEN_BURNS, COLOR_ADJUST,
        VP_TRACK, TEXT_TRACK, TEXT_MULTI_TRACK, DELETE_LIBRARY_UNIT, DOWNLOAD_WARNING;

        /** True while the hint has not been shown. */
        public boolean shouldShow() {
            return prefs == null || !prefs.getBoolean(key(), false);
        }

        public void markShown() {
            if (prefs != null) {
                prefs.edit().putBoolean(key(), true).apply();
            }
        }

        /** TEXT_MULTI_TRACK is the text track's hint worded for a second PiP track: it is seen with TEXT_TRACK. */
        String key() {
            return this == TEXT_MULTI_TRACK ? TEXT_TRACK.name() : name();
        }
    }

    /** The dialog that shows one hint; it runs the dismiss action when it closes. */
    public static class HintDialog extends DialogFragment {
        public HintType type;
        public Runnable onDismiss;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            if (type == null && savedInstanceState != null) {
                type = (HintType) savedInstanceState.getSerializable("type");
            }
            int id = activity.getResources().getIdentifier("hint_" + type.name().toLowerCase(), "string", activity.getPackageName());
            return new AlertDialog.Builder(activity)
                    .setMessage(id != 0 ? activity.getString(id) : type.name())
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("type", type);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (onDismiss != null) {
                onDismiss.run();
            }
        }
    }

    public final Activity activity;
    public HintDialog shown;

    public HintManager(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public HintDialog show(HintType type, FragmentManager fm) {
        return show(type, fm, null);
    }

    public HintDialog show(HintType type, FragmentManager fm, Runnable onDismiss) {
        release(false);
        HintDialog dialog = new HintDialog();
        dialog.type = type;
        dialog.onDismiss = onDismiss;
        dialog.show(fm, HintManager.class.getName());
        type.markShown();
        shown = dialog;
        return dialog;
    }

    /** Marks every hint as not shown yet (show true), or as shown (show false). */
    public void resetAll(boolean show) {
        SharedPreferences.Editor editor = prefs.edit();
        for (HintType type : HintType.values()) {
            editor.putBoolean(type.name(), !show);
        }
        editor.apply();
    }

    /** Closes the hint on screen; with runDismiss false its dismiss action is dropped. */
    public void release(boolean runDismiss) {
        HintDialog dialog = shown;
        shown = null;
        if (dialog == null) {
            return;
        }
        if (!runDismiss) {
            dialog.onDismiss = null;
        }
        if (dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
