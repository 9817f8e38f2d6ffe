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

    PurchaseDialogRunnable(LibraryAdapter4 adapter2, BaseActivity activity2, LockableItem item2, DialogInterface.OnClickListener positiveListener2, DialogInterface.OnClickListener negativeListener2) {
        this.adapter = adapter2;
        this.activity = activity2;
        this.item = item2;
        this.positiveListener = positiveListener2;
        this.negativeListener = negativeListener2;
    }

    public void run() {
        // Only the exact value "false" skips the upgrade dialog and goes straight to the purchase
        // flow, tagged "sticker_library". Any other value, including none, shows the upgrade
        // dialog with the given listeners.
        if ("false".equals(RemoteConfigHelper.getString2("isPurchaseNowVisible_UpgradeDialog"))) {
            this.activity.showPurchaseFlow(ContentTypeFragment.ContentType.CONTENT, new PlaceholderTask(this), "sticker_library", null);
        } else {
            this.adapter.buildOptionsDialog(this.activity, this.item, null, this.negativeListener, this.positiveListener).show(this.activity.getFragmentManager(), null);
        }
    }
}
