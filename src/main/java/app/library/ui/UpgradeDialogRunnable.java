/*
 * Decides what follows a declined rewarded-ad offer for one library item, using a remote config
 * flag read at run time. The runnable keeps the owner library, the activity and both dialog
 * listeners, so the options dialog can be rebuilt later exactly as it was first shown.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.config.RemoteConfigHelper;
import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.ui.dialog.ContentTypeFragment;

/**
 * Run when the rewarded-ad offer is declined: goes straight to the purchase flow when the remote
 * "isPurchaseNowVisible_UpgradeDialog" is "false", else shows the folder's content-pack dialog again.
 */
class UpgradeDialogRunnable implements Runnable {
    private final AbsEffectLibrary owner;
    private final BaseActivity activity;
    private final LibraryUnit item;
    private final DialogInterface.OnClickListener positiveListener;
    private final DialogInterface.OnClickListener negativeListener;

    UpgradeDialogRunnable(AbsEffectLibrary owner, BaseActivity activity, LibraryUnit item,
                          DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.owner = owner;
        this.activity = activity;
        this.item = item;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public void run() {
        // The equals call is made on the literal, so a missing (null) value, like any value other
        // than "false", leads to the dialog.
        if ("false".equals(RemoteConfigHelper.getString2("isPurchaseNowVisible_UpgradeDialog"))) {
            // The owner's analytics name is passed so the purchase flow can be traced back to this
            // library.
            activity.showPurchaseFlow(ContentTypeFragment.ContentType.CONTENT, null, owner.getAnalyticsName(), null);
        } else {
            // The rebuilt dialog gets this runnable's two listeners, negative first, with no third
            // argument, and is shown on the activity's fragment manager.
            owner.buildOptionsDialog(activity, item, null, negativeListener, positiveListener).show(activity.getFragmentManager(), null);
        }
    }
}
