/*
 * Opens an upgrade path for a locked item. When the remote string
 * isPurchaseNowVisible_UpgradeDialog is exactly "false", the activity's purchase flow starts for
 * content. Any other value, including null, shows the adapter's options dialog.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.config.RemoteConfigHelper;
import app.editor.BaseActivity;
import app.editor.items.LockableItem;
import app.ui.dialog.ContentTypeFragment;

class PurchaseDialogRunnable implements Runnable {
    private final LibraryAdapter4 adapter;
    private final BaseActivity activity;
    private final LockableItem item;
    private final DialogInterface.OnClickListener positiveListener;
    private final DialogInterface.OnClickListener negativeListener;

    PurchaseDialogRunnable(LibraryAdapter4 adapter, BaseActivity activity, LockableItem item, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.adapter = adapter;
        this.activity = activity;
        this.item = item;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    public void run() {
        if ("false".equals(RemoteConfigHelper.getString2("isPurchaseNowVisible_UpgradeDialog"))) {
            this.activity.showPurchaseFlow(ContentTypeFragment.ContentType.CONTENT, new PlaceholderTask(this), "sticker_library", null);
        } else {
            // The options dialog gets no dismiss listener. The two click listeners are passed
            // negative first, then positive.
            this.adapter.buildOptionsDialog(this.activity, this.item, null, this.negativeListener, this.positiveListener).show(this.activity.getFragmentManager(), null);
        }
    }
}
