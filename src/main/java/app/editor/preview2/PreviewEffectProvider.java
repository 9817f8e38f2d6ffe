/*
 * Feeds the effect-adjust fragment from an EffectAdjustPanel: the active effect, white balance as
 * the primary effect and hue as the secondary, all read through the panel's static accessors. Any
 * parameter change asks the adjust view to render again and marks the panel as changed.
 */
package app.editor.preview2;

import app.effect.adjust.EffectAdjustFragment;
import glfx.param.Effect;
import glfx.param.GlfxParam;

public class PreviewEffectProvider implements EffectAdjustFragment.EffectProvider {
    public final EffectAdjustPanel holder;

    public PreviewEffectProvider(EffectAdjustPanel holder) {
        this.holder = holder;
    }

    @Override
    public Effect getActiveEffect() {
        return EffectAdjustPanel.getEffect(holder);
    }

    @Override
    public Effect getPrimaryEffect() {
        return EffectAdjustPanel.getWhiteBalanceEffect(holder);
    }

    @Override
    public Effect getSecondaryEffect() {
        return EffectAdjustPanel.getHueEffect(holder);
    }

    @Override
    public void onParamChanged(GlfxParam param) {
        EffectAdjustPanel.getAdjustView(holder).requestRender();
        EffectAdjustPanel.setChanged(holder, true);
    }
}
