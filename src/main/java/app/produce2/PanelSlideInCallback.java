/*
 * Per-step progress handler that slides the panel in by setting its right margin to maxWidth times
 * progress minus maxWidth, keeping its width as wrap_content.
 */
package app.produce2;

import android.widget.RelativeLayout;

import app.iap.ViewAnimations;

public class PanelSlideInCallback implements ViewAnimations.ProgressCheck {
    public final ProduceDialogBase panel;
    public final int maxWidth;

    public PanelSlideInCallback(ProduceDialogBase panel, int maxWidth) {
        this.panel = panel;
        this.maxWidth = maxWidth;
    }

    @Override
    public boolean accept(float progress) {
        ((RelativeLayout.LayoutParams) ProduceDialogBase.getPanelView(panel).getLayoutParams()).rightMargin = (int) (maxWidth * progress - maxWidth);
        ((RelativeLayout.LayoutParams) ProduceDialogBase.getPanelView(panel).getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // With maxWidth 300, progress 0, 0.5 and 1 give right margins of -300, -150 and 0. True is
        // returned on every step.
        return true;
    }
}
