/*
 * Runnable that passes the held effect to the renderer's updateWhiteBalanceEffect, then asks the
 * adjust view to redraw.
 */
package app.effect.adjust;

import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

import glfx.param.Effect;

public class ParamRefreshTask implements Runnable {
    public final EffectAdjustView view;
    public final Effect param;

    public ParamRefreshTask(EffectAdjustView view, Effect param) {
        this.view = view;
        this.param = param;
    }

    @Override
    public void run() {
        EffectAdjustView.getRenderer(view).updateWhiteBalanceEffect(param);
        view.requestRender();
    }
}
