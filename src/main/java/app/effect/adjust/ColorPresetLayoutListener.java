/*
 * Runs once after the preset list is laid out and centers the preset scroll position. It then
 * either selects the color preset for a feature not yet seen, marking it seen, or selects the
 * wrapped effect.
 */
package app.effect.adjust;

import android.view.ViewTreeObserver;

import app.timeline.EffectWrapper;
import feature.badge.NewFeatureTracker;

import com.torletro.powerdirector.DRA140414_02.R;

public class ColorPresetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EffectAdjustFragment owner;
    public final EffectWrapper presetAdapter;

    public ColorPresetLayoutListener(EffectAdjustFragment owner, EffectWrapper presetAdapter) {
        this.owner = owner;
        this.presetAdapter = presetAdapter;
    }

    @Override
    public void onGlobalLayout() {
        // The offset is half the spare width, so one item sits centered; for example, a 1080 px
        // list and a 200 px item give (1080 - 200) / 2 = 440.
        EffectAdjustFragment.getPresetAdapter(owner).setScrollOffset((EffectAdjustFragment.getPresetList(owner).getWidth() - owner.getResources().getDimensionPixelOffset(R.dimen.color_preset_item_width)) / 2);

        NewFeatureTracker tracker = new NewFeatureTracker();
        if (tracker.isUnseen(NewFeatureTracker.Feature.COLOR)) {
            tracker.markSeen(NewFeatureTracker.Feature.COLOR);
            EffectAdjustFragment.getPresetAdapter(owner).selectPresetByKey(NewFeatureTracker.Feature.COLOR.version);
        } else {
            owner.selectEffect(presetAdapter);
        }

        EffectAdjustFragment.getPresetList(owner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
