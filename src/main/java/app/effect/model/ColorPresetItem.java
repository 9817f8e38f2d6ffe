/*
 * Models one entry in a color-preset list. Each entry wraps an Effect and derives a key that names
 * an "_isClicked" flag in the default shared preferences, and the new badge shows for tier 4 and
 * above until that flag exists. The nested get-more entry keeps its badge state in SettingsStore
 * instead. It refreshes that state by queuing a ColorPresetRequest each time the badge is queried,
 * and GetMoreCallback writes the result back. registerListener queues an EffectsPackRequest whose
 * VersionUpdateCallback records newer preset dates.
 */
package app.effect.model;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import app.network.NetworkManager;
import app.net.fonts.ColorPresetRequest;
import app.net.fonts.EffectsPackRequest;
import app.util.SettingsStore;
import app.tagmanager.TagContainerManager;
import app.effects.loader.EffectManager;
import glfx.param.Effect;
import app.diagnostics.StringUtils;

import androidx.core.content.ContextCompat;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ColorPresetItem extends EffectItem {

    public String presetName;
    public boolean premium;
    public int tier;
    public String subtitle;
    public int position;
    public String key;

    public static final String TAG = "e";
    public static AnimationDrawable getMoreAnimation;

    public ColorPresetItem(Effect effect, String caption, boolean premium, String subtitle, String presetName, int position, int tier) {
        super(effect, caption, 0L);

        // With no effect, the key is the preset name or a fixed get-more key; otherwise it is the
        // effect ID, followed by "_" and the preset name when there is one. For example, ID "Warm"
        // with name "Soft" gives "Warm_Soft", and the flag read later is "Warm_Soft_isClicked".
        if (effect == null) {
            this.key = presetName == null ? "Color_Preset_Effect_GetMore" : presetName;
        } else if(presetName != null) {
            this.key = effect.getID() + "_" + presetName;
        } else {
            this.key = effect.getID();
        }
        this.position = position;
        this.tier = tier;
        this.subtitle = subtitle;
        this.premium = premium;
        this.presetName = presetName;
    }

    static {
        // Loaded once when the class is initialized, this drawable is handed to every get-more
        // entry by getGetMoreIcon; the cast needs the resource to be an animation list.
        getMoreAnimation = (AnimationDrawable) ContextCompat.getDrawable(App.getAppContext(), R.drawable.animation_icon_get_more_color_preset);
    }

    public static GetMoreItem createGetMoreItem() {
        return new GetMoreItem();
    }

    public static ColorPresetItem createOriginalItem(int position) {
        // The original entry uses the "Default" effect from the "private_" group. It has no preset
        // name, so its key is the effect ID alone, and its tier of 1 keeps the new badge hidden.
        boolean premium = false;
        return new OriginalPresetItem(
                EffectManager.getEffect("private_", "Default"),
                App.getStringRes(R.string.ColorPreset_Original),
                premium,
                null,
                null,
                position,
                1);
    }

    public static String getTag() {
        return TAG;
    }

    public static void registerListener() {
        NetworkManager networkManager = NetworkManager.getInstance();
        VersionUpdateCallback callback = new VersionUpdateCallback();
        // The request runs asynchronously; its result reaches VersionUpdateCallback, which may
        // mark presets as new.
        networkManager.addTask(new EffectsPackRequest(networkManager, callback));
    }

    /**
     * Passing true removes the stored flag and passing false writes it, and each branch runs only
     * when the flag's presence would change, so repeated calls make no writes. An empty key skips
     * everything. Because isNewBadgeVisible hides the badge whenever the flag exists, false hides
     * the badge and true lets it show again.
     */
    public void setClicked(boolean isClicked) {
        if (StringUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        if (isClicked && prefs.contains(key + "_isClicked")) {
            prefs.edit().remove(key + "_isClicked").apply();
        } else if (!isClicked && !prefs.contains(key + "_isClicked")) {
            prefs.edit().putBoolean(key + "_isClicked", true).apply();
        }
    }

    public int getTier() {
        return tier;
    }

    public String getPresetName() {
        return this.presetName;
    }

    public int getPosition() {
        return position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Visible only for tier 4 or more, a non-empty key and no stored flag. For example, tier 3 is
     * always false, while tier 4 with no "key_isClicked" entry is true.
     */
    public boolean isNewBadgeVisible() {
        if (tier < 4) {
            return false;
        }

        if (StringUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return !(prefs.contains(key + "_isClicked"));
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Base for entries built without preset data: never premium, with no subtitle and no preset
     * name.
     */
    public static abstract class BaseColorPresetItem extends ColorPresetItem {
        public BaseColorPresetItem(Effect effect, String caption, int position, int tier) {
            super(effect, caption, false, null, null, position, tier);
        }

        public boolean isAnimationIconEnabled() {
            String iconAnim = TagContainerManager.getString("isEnableGetMoreButtonAnimationIcon");
            // The animation stays on unless the tag-manager value is exactly "false"; an empty
            // value or any other string enables it.
            return StringUtils.isEmpty(iconAnim) || !iconAnim.equals("false");
        }
    }

    public static class GetMoreItem extends BaseColorPresetItem {
        public static final GetMoreItem INSTANCE = new GetMoreItem();

        public GetMoreItem() {
            // A null effect and a null preset name give the fixed get-more key; position and tier
            // are both -1.
            super(null, App.getStringRes(R.string.btn_get_more), -1, -1);
        }

        /**
         * Replaces the per-key preference flag with the SettingsStore flag, storing isClicked as
         * given.
         */
        @Override
        public void setClicked(boolean isClicked) {
            SettingsStore.setCloudColorPresetNew(App.getAppContext(), isClicked);
        }

        @Override
        public boolean isNewBadgeVisible() {
            // Reads the flag before queuing the request, so a count change found by
            // GetMoreCallback only shows on a later call.
            final boolean result = SettingsStore.getCloudColorPresetNew(App.getAppContext());

            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.addTask(new ColorPresetRequest(networkManager, new GetMoreCallback(this)));

            return result;
        }

        public Drawable getGetMoreIcon() {
            if (isAnimationIconEnabled()) {
                return getMoreAnimation;
            } else {
                return ContextCompat.getDrawable(App.getAppContext(), R.drawable.icon_btn_color_preset_download);
            }
        }

        public Drawable getDrawable() {
            return getGetMoreIcon();
        }
    }
}
