/*
 * Opens an UpgradeDialog for one item listed by the remind-purchase dialog and stores it in that
 * dialog's host field. While host is non-null, further clicks return at once. The new dialog gets
 * product data, thumbnails chosen by category, a dismiss listener and a button listener that hands
 * RefreshDialogTask to the purchase call. It also gets a progress HUD, and is then shown through
 * the fragment manager of the remind dialog's callback.
 */
package app.ui.dialog;

import android.view.View;

import app.effects.loader.EffectFolder;
import app.effects.loader.EffectManager;

public class PurchaseButtonListener implements View.OnClickListener {
    public final RemindPurchaseDialog.ProductInfo info;
    public final String contentId;
    public final String sku;
    public final RemindPurchaseDialog.ItemAdapter owner;

    public PurchaseButtonListener(RemindPurchaseDialog.ItemAdapter owner, RemindPurchaseDialog.ProductInfo info,
                                  String contentId, String sku) {
        this.owner = owner;
        this.info = info;
        this.contentId = contentId;
        this.sku = sku;
    }

    @Override
    public void onClick(View v) {
        if (owner.dialog.host != null) {
            return;
        }

        RefreshDialogTask refreshDialog = new RefreshDialogTask(this);
        owner.dialog.host = new UpgradeDialog();
        owner.dialog.host.setMode(UpgradeDialog.DialogMode.CONTENT);
        // The fields are passed on as they stand: nameKey as the sku, defaultName as the product
        // id, contentId as the title and sku as the description.
        owner.dialog.host.setSku(info.nameKey);
        owner.dialog.host.setProductId(info.defaultName);
        owner.dialog.host.setTitle(contentId);
        owner.dialog.host.setDescription(sku);
        owner.dialog.host.setVideoUrl(info.videoUrl);

        // The category decides the thumbnails. Sticker gets none, and Fx and Transition use the
        // effect folder's URLs. Any other category, or a missing folder, returns without showing
        // the dialog.
        if ("Sticker".equals(info.category)) {
            // no thumbnails
        } else if ("Fx".equals(info.category) || "Transition".equals(info.category)) {
            EffectFolder folder = EffectManager.getFolder(info.category, info.defaultName);
            if (folder == null) {
                return;
            }
            owner.dialog.host.setThumbnailUrls(folder.thumbnailUrls);
        } else {
            return;
        }

        owner.dialog.host.setFromWhat("BUY_CONTENT_BEFORE_PRODUCE");
        owner.dialog.host.setOnDismissListener(new OnDismissClearListener(this));
        owner.dialog.host.setNegativeListener(new PurchaseClickListener2(this, refreshDialog));
        ProgressHud contentPack = ProgressHud.showHud(
                RemindPurchaseDialog.getCallback(owner.dialog), null, false, 0, null);
        owner.dialog.host.setPurchaseListener(contentPack);
        owner.dialog.host.show(RemindPurchaseDialog.getCallback(owner.dialog)
                .getFragmentManager(), null);
    }
}
