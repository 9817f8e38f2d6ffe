package app.effect.adjust;

import android.view.View;
import android.view.ViewTreeObserver;

import com.torletro.powerdirector.widget.fxadjust.ColorPickerWidgetView;

import glfx.param.Effect;
import glfx.param.GlfxParam;

public class ChromaKeyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AdjustPanel owner;

    public ChromaKeyLayoutListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // While the color picker is visible, the widget container is hidden.
        if (AdjustPanel.getColorPicker(owner) != null && AdjustPanel.getColorPicker(owner).getVisibility() == View.VISIBLE) {
            if (AdjustPanel.getWidgetContainer(owner) != null)
                AdjustPanel.getWidgetContainer(owner).setVisibility(View.GONE);
        }
        Effect adjustEffect = AdjustPanel.getProvider(owner).getEffect();
        if (adjustEffect != null && adjustEffect.isChromaKey()) {
            View component;
            // The children are scanned to bind the color picker and to find the sliders.
            for (int i = 0; i < AdjustPanel.getWidgetContainer(owner).getChildCount(); i++) {
                component = AdjustPanel.getWidgetContainer(owner).getChildAt(i);

                if (component == null)
                    continue;
                if (component instanceof ColorPickerWidgetView) {
                    AdjustPanel.setColorPicker(owner, (ColorPickerWidgetView) component);
                    AdjustPanel.setupParameterName(owner, component);
                    AdjustPanel.setupStrawButton(owner, component);
                    AdjustPanel.readPickedColor(owner, component);
                } else if (component instanceof  NumberWidgetView) {
                    NumberWidgetView number = (NumberWidgetView) component;
                    GlfxParam p = number.getParam();

                    if (p != null) {
                        // Sliders are matched by parameter name: Range becomes the primary slider
                        // and DeNoise the secondary one.
                        if ("IDS_Vi_Param_Range_Name".equals(p.getName()))
                            AdjustPanel.setPrimarySlider(owner, number);
                        else if ("IDS_Vi_Param_DeNoise_Name".equals(p.getName()))
                            AdjustPanel.setSecondarySlider(owner, number);
                    }
                }
            }

            // The controls are hidden when the chroma key effect is skipped.
            AdjustPanel.setControlsVisible(owner, !adjustEffect.isSkip());
        }

        // A dead observer cannot take a removal call, so the removal is skipped for it.
        if (AdjustPanel.getWidgetContainer(owner).getViewTreeObserver().isAlive()) {
            AdjustPanel.getWidgetContainer(owner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
