/*
 * Receives the result of a cloud sticker request. Only on success, with the cloud sticker
 * folder-new setting on, it posts StorePageReloadTask to update the new icons.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.StorePageActivity;

import app.library.ui.CloudStickerLibrary;
import app.util.SettingsStore;

public class StorePurchaseCallback
        implements CloudStickerLibrary.ResultCallback2 {
    public final StorePageActivity activity;

    public StorePurchaseCallback(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String message) {
        // A failure, or the setting being off, leaves the icons as they are.
        if (success && SettingsStore.getCloudStickerFolderNew(App.getAppContext())) {
            App.runOnMainThread(new StorePageReloadTask(this));
        }
    }
}
