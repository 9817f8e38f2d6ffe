/*
 * Receives the ColorPresetRequest result that the get-more entry queues whenever its badge is
 * queried, and compares the returned effect count with the stored count. Any difference stores the
 * new count and raises the flag that the get-more entry reports as its new badge; errors and
 * cancellations are ignored.
 */
package app.effect.model;

import app.net.fonts.ApiError;
import app.net.fonts.ColorPresetRequest;
import app.net.fonts.EffectTreeResult;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;

public class GetMoreCallback implements ColorPresetRequest.ColorPresetCallback {
    public final ColorPresetItem.GetMoreItem getMoreItem;

    public GetMoreCallback(ColorPresetItem.GetMoreItem getMoreItem) {
        this.getMoreItem = getMoreItem;
    }

    @Override
    public void onResult(EffectTreeResult response) {
        int oldCount = SettingsStore.getCountCloudColorPreset(App.getAppContext());
        int newCount = response.countEffects();

        // The check is inequality, so a drop also counts: stored 12 and returned 10 still turns
        // the badge on.
        if (oldCount != newCount) {
            SettingsStore.setCountCloudColorPreset(App.getAppContext(), newCount);
            SettingsStore.setCloudColorPresetNew(App.getAppContext(), true);
        }
    }

    @Override
    public void error(ApiError error) {
    }

    @Override
    public void onCancel(Void arg) {
    }
}
