package app.effect.adjust;

import app.iap.TextFitUtil;

public class SliderWidthListener implements TextFitUtil.FitCallback {
    public final PreviewLayoutListener layoutListener;

    public SliderWidthListener(PreviewLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onFitted(float size) {
        // The size fitted for the parameter name is copied to both slider names, so all labels
        // match.
        TextFitUtil.setReflectTextSize(AdjustPanel.getParameterName(layoutListener.owner), size);
        // Either slider may be unset, so each one is checked before use.
        if (AdjustPanel.getPrimarySlider(layoutListener.owner) != null)
            TextFitUtil.setReflectTextSize(AdjustPanel.getPrimarySlider(layoutListener.owner).getNameView(), size);
        if (AdjustPanel.getSecondarySlider(layoutListener.owner) != null)
            TextFitUtil.setReflectTextSize(AdjustPanel.getSecondarySlider(layoutListener.owner).getNameView(), size);
    }
}
