/*
 * One-shot layout listener that wires the chroma-key controls into the owning fragment once the
 * widget container has been laid out. It first hides the container while a stored color picker is
 * visible. For a chroma-key active effect it then scans the container's children: the color picker
 * widget gets its name, straw button and picked color set up, and number widgets are stored as
 * primary or secondary sliders by parameter name. It then unregisters itself, so the scan runs on
 * a single layout pass.
 */
package app.effect.adjust;

import android.view.View;
import android.view.ViewTreeObserver;

import com.torletro.powerdirector.widget.fxadjust.ColorPickerWidgetView;

import glfx.param.Effect;
import glfx.param.GlfxParam;

public class ChromaKeyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EffectAdjustFragment owner;

    public ChromaKeyLayoutListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // This check sees the picker stored before this pass; on the first pass it can still be
        // null, because the loop below is what assigns it.
        if (EffectAdjustFragment.getColorPicker(owner) != null && EffectAdjustFragment.getColorPicker(owner).getVisibility() == View.VISIBLE) {
            if (EffectAdjustFragment.getWidgetContainer(owner) != null)
                EffectAdjustFragment.getWidgetContainer(owner).setVisibility(View.GONE);
        }
        Effect adjustEffect = EffectAdjustFragment.getProvider(owner).getActiveEffect();
        if (adjustEffect != null && adjustEffect.isChromaKey()) {
            View component;
            for (int i = 0; i < EffectAdjustFragment.getWidgetContainer(owner).getChildCount(); i++) {
                component = EffectAdjustFragment.getWidgetContainer(owner).getChildAt(i);

                if (component == null)
                    continue;
                if (component instanceof ColorPickerWidgetView) {
                    EffectAdjustFragment.setColorPicker(owner, (ColorPickerWidgetView) component);
                    owner.setupParameterName(component);
                    owner.setupStrawButton(component);
                    owner.readPickedColor(component);
                } else if (component instanceof  NumberWidgetView) {
                    NumberWidgetView number = (NumberWidgetView) component;
                    GlfxParam p = number.getParam();

                    if (p != null) {
                        // Only the range and denoise parameters are matched; any other number
                        // widget is left unassigned.
                        if ("IDS_Vi_Param_Range_Name".equals(p.getName()))
                            EffectAdjustFragment.setPrimarySlider(owner, number);
                        else if ("IDS_Vi_Param_DeNoise_Name".equals(p.getName()))
                            EffectAdjustFragment.setSecondarySlider(owner, number);
                    }
                }
            }

            owner.setControlsVisible(!adjustEffect.isSkip());
        }

        if (EffectAdjustFragment.getWidgetContainer(owner).getViewTreeObserver().isAlive()) {
            EffectAdjustFragment.getWidgetContainer(owner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
