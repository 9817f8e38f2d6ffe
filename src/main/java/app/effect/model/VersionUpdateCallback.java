/*
 * Handles the EffectsPackRequest result queued by registerListener. The first template's thumbnail
 * path, with every "/" removed, is read as an integer date and compared with the locally stored
 * preset date. When the cloud date is newer, it is stored and presetNew is set, with the red-dot
 * time recorded only when presetNew was not already set. Errors and cancellations are ignored.
 */
package app.effect.model;

import android.util.Log;

import app.net.fonts.ApiError;
import app.net.fonts.EffectsPackRequest;
import app.net.fonts.TemplateListResponse;
import app.util.SettingsStore;
import app.iap.VideoItem;
import app.core.ActionPreferences;

import com.torletro.powerdirector.App;

import java.util.List;

public class VersionUpdateCallback implements EffectsPackRequest.EffectsPackRequestCallback {

    @Override
    public void onResult(TemplateListResponse response) {
        if (response == null) return;
        List<VideoItem> templateList = response.getTemplates();
        if (templateList == null || templateList.size() == 0) return;

        ActionPreferences appVersionStore = new ActionPreferences();
        // A path of "12/34" becomes "1234" before parsing.
        String cloudPresetDate = templateList.get(0).getThumbnailPath().replaceAll("/", "");

        // If either value fails to parse, the catch skips the remaining steps and only logs the
        // exception.
        try {
            int localPresetDate = Integer.parseInt(appVersionStore.presetDateStore.get());
            if (Integer.parseInt(cloudPresetDate) > localPresetDate) {
                // The timestamp is written only when presetNew goes from false to true, so later
                // newer dates keep the first time.
                if (!appVersionStore.presetNew.get()) {
                    SettingsStore.setRedDotPresetTimeMs(App.getAppContext(), System.currentTimeMillis());
                }
                ActionPreferences.setPresetDate(cloudPresetDate);
                appVersionStore.presetNew.set(true);
            }
        } catch (Exception e) {
            Log.e(ColorPresetItem.getTag(), e.toString());
        }
    }

    @Override
    public void error(ApiError error) {
    }

    @Override
    public void onCancel(Void arg) {
    }
}
