/*
 * Handles the category tree response by collecting the start time of every segment in every
 * category into an id list. It then stores the rewarded SKU list in settings and asks the owning
 * adapter to request the items for those ids, passing the same load callback. An empty result or a
 * pending owner completes the callback and ends loading. Errors show a network toast and, like a
 * cancel, only end loading.
 */
package app.library.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

import app.iap.SubtitleEntry;
import app.iap.TrackInfo;
import app.net.fonts.ApiError;
import app.net.fonts.ColorPresetRequest;
import app.net.fonts.EffectTreeResult;
import app.util.SettingsStore;

/**
 * Collects the ids of the loaded categories and requests their items
 */
public class ColorPresetListener implements ColorPresetRequest.ColorPresetCallback  {
    public final LoadCallback callback;
    public final LibraryAdapter3 owner;

    public ColorPresetListener(LibraryAdapter3 owner, LoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void error(ApiError e) {
        Log.d("CLColorPresetLib", e.toString());
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.network_connect_to_server_fail);
        }
        owner.finishLoading();
    }

    @Override
    public void onResult(EffectTreeResult response) {
        // A result that arrives after the adapter is released is dropped without touching the
        // loading state.
        if (owner.isReleased()) {
            return;
        }
        ArrayList<Long> value = new ArrayList<>();
        ArrayList<TrackInfo> trackList = response.getEffectCategories();
        if (trackList != null && trackList.size() > 0 && !owner.isPending()) {
            for (TrackInfo trackInfo : trackList) {
                // Checked again for each category, so a release during the loop returns before any
                // request is made.
                if (owner.isReleased()) {
                    return;
                }
                for (SubtitleEntry entry : trackInfo.getSegments()) {
                    value.add(entry.getStartTime());
                }
            }
            SettingsStore.setRewardedContentSkuList(App.getAppContext(), response.getRewardedSkus());
            owner.requestItems(value, callback);
        } else {
            callback.onComplete();
            owner.finishLoading();
        }
    }

    @Override
    public void onCancel(Void param) {
        owner.finishLoading();
    }

}
