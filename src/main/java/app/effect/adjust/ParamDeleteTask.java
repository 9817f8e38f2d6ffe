/*
 * Runnable that passes the held effect to the renderer's updateKenBurnEffect, then asks the adjust
 * view to redraw.
 */
package app.effect.adjust;

import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

import glfx.param.Effect;

public class ParamDeleteTask implements Runnable {
    public final EffectAdjustView view;
    public final Effect param;

    public ParamDeleteTask(EffectAdjustView view, Effect param) {
        this.view = view;
        this.param = param;
    }

    @Override
    public void run() {
        EffectAdjustView.getRenderer(view).updateKenBurnEffect(param);
        view.requestRender();
    }
}
