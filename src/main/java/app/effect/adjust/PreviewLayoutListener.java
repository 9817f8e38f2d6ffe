/*
 * One-shot layout listener that fits the parameter name's text. Through SliderWidthListener it
 * then applies the same fitted size to the slider name labels.
 */
package app.effect.adjust;

import android.view.View;
import android.view.ViewTreeObserver;

import app.iap.TextFitUtil;

import java.util.ArrayList;

public class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EffectAdjustFragment owner;

    public PreviewLayoutListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Update param-name and fit with value-slider
        ArrayList<View> components = new ArrayList<View>();
        components.add(EffectAdjustFragment.getParameterName(owner));

        TextFitUtil.measureAndFitViews(components, 1, new SliderWidthListener(this));

        // The listener unregisters after the first pass, so the fitting is not repeated on every
        // layout.
        if (EffectAdjustFragment.getParameterName(owner).getViewTreeObserver().isAlive())
            EffectAdjustFragment.getParameterName(owner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
