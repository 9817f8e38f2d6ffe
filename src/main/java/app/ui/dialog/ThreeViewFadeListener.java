/*
 * Fit callback that gives the speed-control fragment's ease-in, ease-out and mute switches the one
 * size TextFitUtil produced, so the three labels share a size.
 */
package app.ui.dialog;

import app.iap.TextFitUtil;

public class ThreeViewFadeListener implements TextFitUtil.FitCallback {
    public final SpeedControlFragment target;

    public ThreeViewFadeListener(SpeedControlFragment target) {
        this.target = target;
    }

    @Override
    public void onFitted(float size) {
        TextFitUtil.setReflectTextSize(SpeedControlFragment.getEaseInSwitch(target), size);
        TextFitUtil.setReflectTextSize(SpeedControlFragment.getEaseOutSwitch(target), size);
        TextFitUtil.setReflectTextSize(SpeedControlFragment.getMuteSwitch(target), size);
    }
}
