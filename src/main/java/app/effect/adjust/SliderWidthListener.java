/*
 * Fit callback that applies one fitted text size to the parameter name and to the name labels of
 * the primary and secondary sliders.
 */
package app.effect.adjust;

import app.iap.TextFitUtil;

public class SliderWidthListener implements TextFitUtil.FitCallback {
    public final PreviewLayoutListener layoutListener;

    public SliderWidthListener(PreviewLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onFitted(float size) {
        TextFitUtil.setReflectTextSize(EffectAdjustFragment.getParameterName(layoutListener.owner), size);
        // Either slider may still be unassigned, so each one is checked before its label is
        // resized.
        if (EffectAdjustFragment.getPrimarySlider(layoutListener.owner) != null)
            TextFitUtil.setReflectTextSize(EffectAdjustFragment.getPrimarySlider(layoutListener.owner).getNameView(), size);
        if (EffectAdjustFragment.getSecondarySlider(layoutListener.owner) != null)
            TextFitUtil.setReflectTextSize(EffectAdjustFragment.getSecondarySlider(layoutListener.owner).getNameView(), size);
    }
}
