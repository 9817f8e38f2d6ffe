/*
 * Runnable that passes the held effect to the renderer's general updateEffect, then asks the
 * adjust view to redraw.
 */
package app.effect.adjust;

import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

import glfx.param.Effect;

public class ValueUpdateTask implements Runnable {
    public final EffectAdjustView view;
    public final Effect param;

    public ValueUpdateTask(EffectAdjustView view, Effect param) {
        this.view = view;
        this.param = param;
    }

    @Override
    public void run() {
        EffectAdjustView.getRenderer(view).updateEffect(param);
        view.requestRender();
    }
}
