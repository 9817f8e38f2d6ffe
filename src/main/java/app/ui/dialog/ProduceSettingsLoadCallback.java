/*
 * Callback for the folder item request started by the upgrade dialog. Every outcome first
 * dismisses the dialog's stored purchase listener and clears it. A result is turned into
 * UpgradeDialog items from each content item's name, guid and thumbnail URL, then appended on the
 * main thread, unless the dialog is already dismissed. An error shows a no-network toast only when
 * the device is offline.
 */
package app.ui.dialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.iap.ContentItem;
import app.net.fonts.ApiError;
import app.net.fonts.FolderTask;
import app.net.fonts.ItemListResponse;

import java.util.ArrayList;

public class ProduceSettingsLoadCallback implements FolderTask.FolderCallback {

    public final UpgradeDialog owner;
    public final UpgradeDialog.ItemAdapter settingType;

    public ProduceSettingsLoadCallback(UpgradeDialog owner, UpgradeDialog.ItemAdapter settingType) {
        this.owner = owner;
        this.settingType = settingType;
    }

    @Override
    public void onResult(ItemListResponse response) {
        if (UpgradeDialog.getPurchaseListener(owner) != null) {
            UpgradeDialog.getPurchaseListener(owner).dismiss();
            UpgradeDialog.storePurchaseListener(owner, null);
        }
        // Checked after the cleanup, so a result that arrives after dismissal still clears the
        // listener but adds nothing.
        if (UpgradeDialog.isDismissed(owner)) return;
        ArrayList<UpgradeDialog.Item> options = new ArrayList<>();
        ArrayList<ContentItem> items = response.getItems();
        if (items != null && items.size() > 0) {
            for (ContentItem item : items) {
                options.add(new UpgradeDialog.Item(item.name, item.guid, item.thumbnailUrl));
            }
        }
        // The append is posted to the main thread even when the list is empty.
        App.runOnMainThread(new AppendItemsRunnable(this, options));
    }

    @Override
    public void error(ApiError err) {
        if (UpgradeDialog.getPurchaseListener(owner) != null) {
            UpgradeDialog.getPurchaseListener(owner).dismiss();
            UpgradeDialog.storePurchaseListener(owner, null);
        }
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        }
    }

    @Override
    public void onCancel(Void empty) {
        if (UpgradeDialog.getPurchaseListener(owner) != null) {
            UpgradeDialog.getPurchaseListener(owner).dismiss();
            UpgradeDialog.storePurchaseListener(owner, null);
        }
    }
}
