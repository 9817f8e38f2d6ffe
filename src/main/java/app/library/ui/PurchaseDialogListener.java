/*
 * Click handler that, when it has an activity, turns off the effect library's preview flag. It
 * then opens the upgrade-or-subscription dialog for content, tagged with the library's analytics
 * name.
 */
package app.library.ui;

import android.content.DialogInterface;

import app.editor.BaseActivity;
import app.ui.dialog.ContentTypeFragment;

/**
 * The content-pack dialog's other button: offers the upgrade or subscription instead of the
 * single folder.
 */
class PurchaseDialogListener implements DialogInterface.OnClickListener {
    private final AbsEffectLibrary owner;
    private final BaseActivity activity;

    PurchaseDialogListener(AbsEffectLibrary owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without an activity the click does nothing, and the preview flag is left as it was.
        if (activity == null)
            return;
        // The flag is cleared before the dialog opens, as ConfirmDialogListener's buttons do.
        AbsEffectLibrary.setCanPreview(owner, false);
        activity.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.CONTENT, null, owner.getAnalyticsName(), null);
    }
}
