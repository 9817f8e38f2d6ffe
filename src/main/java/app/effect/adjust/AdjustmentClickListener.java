package app.effect.adjust;

import android.view.View;

public class AdjustmentClickListener implements View.OnClickListener {
    public final AdjustPanel owner;

    public AdjustmentClickListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored in adjustment mode, so setMode() is not rerun for the current mode.
        if (AdjustPanel.isAdjustmentMode(owner))
            return;
        AdjustPanel.setMode(owner, AdjustPanel.AdjustMode.ADJUSTMENT);
    }
}
