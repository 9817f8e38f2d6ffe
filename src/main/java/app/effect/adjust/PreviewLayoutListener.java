package app.effect.adjust;

import android.view.View;
import android.view.ViewTreeObserver;

import app.iap.TextFitUtil;

import java.util.ArrayList;

public class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AdjustPanel owner;

    public PreviewLayoutListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Update param-name and fit with value-slider
        ArrayList<View> components = new ArrayList<View>();
        // Only the parameter name is measured. The sliders take its result through the callback.
        components.add(AdjustPanel.getParameterName(owner));

        TextFitUtil.measureAndFitViews(components, 1, new SliderWidthListener(this));

        // The listener is removed after the first layout, so fitting runs once.
        if (AdjustPanel.getParameterName(owner).getViewTreeObserver().isAlive())
            AdjustPanel.getParameterName(owner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
