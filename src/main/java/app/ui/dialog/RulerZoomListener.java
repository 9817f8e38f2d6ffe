/*
 * Redraws a RulerView each time the ZoomController reports a new scale. Resets trigger nothing,
 * and the pivot passed as rate is ignored.
 */
package app.ui.dialog;

import com.torletro.powerdirector.widget.RulerView;

public class RulerZoomListener implements ZoomController.ZoomListener {
    public final RulerView rulerView;

    public RulerZoomListener(RulerView rulerView) {
        this.rulerView = rulerView;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onScaled(float rate) {
        rulerView.invalidate();
    }
}
