/*
 * When the content-pack dialog closes, clears the library's reference to it. Then, if the library
 * allows preview, it opens the rewarded-ad dialog with the stored category, key and the accept,
 * decline and retry callbacks.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.editor.BaseActivity;

class PendingDismissListener implements DialogInterface.OnDismissListener
{
    private final AbsEffectLibrary owner;
    private final BaseActivity dataSource;
    private final String category, key;
    private final Runnable onAccept, onDecline, onRetry;

    PendingDismissListener(AbsEffectLibrary owner, BaseActivity dataSource, String category, String key,
                           Runnable onAccept, Runnable onDecline, Runnable onRetry)
    {
        this.owner = owner;
        this.dataSource = dataSource;
        this.category = category;
        this.key = key;
        this.onAccept = onAccept;
        this.onDecline = onDecline;
        this.onRetry = onRetry;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Cleared before the preview check, so the reference is dropped even when no rewarded-ad
        // dialog follows.
        AbsEffectLibrary.setContentPackDialog(owner, null);
        if (AbsEffectLibrary.isCanPreview(owner))
            dataSource.showRewardedAdDialog(category, key, onAccept, onDecline, onRetry);
    }
}
