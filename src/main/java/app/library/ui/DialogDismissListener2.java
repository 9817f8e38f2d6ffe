/*
 * Runs when the preview dialog closes. It clears the adapter's preview dialog reference. If the
 * adapter then reports ready, it asks the activity for a rewarded-ad dialog, built from the stored
 * title, message and three callbacks.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.editor.BaseActivity;

public class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    private final LibraryAdapter4 adapter;
    private final BaseActivity activity;
    private final String title;
    private final String message;
    private final Runnable onConfirm;
    private final Runnable onCancel;
    private final Runnable onDismissed;

    public DialogDismissListener2(LibraryAdapter4 adapter, BaseActivity activity, String title, String message, Runnable onConfirm, Runnable onCancel, Runnable onDismissed) {
        this.adapter = adapter;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onDismissed = onDismissed;
    }

    public void onDismiss(DialogInterface dialog) {
        // The reference is cleared before the ready check, so a dismissed dialog is never kept
        // even when no ad dialog follows.
        LibraryAdapter4.setPreviewDialog(this.adapter, null);
        if (LibraryAdapter4.isReady(this.adapter)) {
            this.activity.showRewardedAdDialog(this.title, this.message, this.onConfirm, this.onCancel, this.onDismissed);
        }
    }
}
