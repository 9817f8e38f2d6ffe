/*
 * Handles the result of a color preset request in the store library. On success it gathers an id
 * from every segment of every category, stores the effect count in settings and queues a
 * TidListTask whose result goes to StoreLibraryLoadCallback. With no categories it delivers the
 * items already loaded and starts loading the library. Cancel and errors also fall back to loading
 * the library, errors after a network toast.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.iap.SubtitleEntry;
import app.iap.TrackInfo;
import app.net.fonts.ApiError;
import app.net.fonts.ColorPresetRequest;
import app.net.fonts.EffectTreeResult;
import app.net.fonts.TidListTask;
import app.network.NetworkManager;
import app.util.SettingsStore;

import java.util.ArrayList;

public class StoreLibraryItemsCallback implements ColorPresetRequest.ColorPresetCallback {

    public final StoreLibraryActivity activity;

    public final NetworkManager networkManager;

    public final StoreLibraryActivity.ItemsCallback callback;

    public StoreLibraryItemsCallback(StoreLibraryActivity storeLibraryActivity, NetworkManager networkManager, StoreLibraryActivity.ItemsCallback itemsCallback) {
        this.activity = storeLibraryActivity;
        this.networkManager = networkManager;
        this.callback = itemsCallback;
    }

    @Override
    public void onResult(EffectTreeResult result) {
        // One id per segment, taken from the segment's start time; e.g. two categories with 3 and
        // 2 segments give 5 ids.
        ArrayList<Long> tids = new ArrayList<>();
        ArrayList<TrackInfo> categories = result.getEffectCategories();
        if (categories == null || categories.size() <= 0) {
            // The early return means no network task is queued for an empty result.
            this.callback.onItemsReady(new ArrayList<>(StoreLibraryActivity.getLoadedItems(activity).values()));
            activity.loadLibraryAsync();
            return;
        }
        for (TrackInfo category : categories) {
            for (SubtitleEntry entry : category.getSegments()) {
                tids.add(Long.valueOf(entry.getStartTime()));
            }
        }
        SettingsStore.setCountCloudColorPreset(App.getAppContext(), result.countEffects());
        this.networkManager.addTask(new TidListTask(this.networkManager, tids, new StoreLibraryLoadCallback(this)));
    }

    @Override
    public void onCancel(Void nothing) {
        activity.loadLibraryAsync();
    }

    @Override
    public void error(ApiError apiError) {
        Log.d(StoreLibraryActivity.getTag(), apiError.toString());
        // The toast depends on connectivity: offline shows network-not-available, otherwise the
        // server connection failure message.
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.network_connect_to_server_fail);
        }
        activity.loadLibraryAsync();
    }
}
