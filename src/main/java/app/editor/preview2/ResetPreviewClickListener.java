/*
 * Click listener that calls EffectAdjustPanel.applyEffectsOf on its panel whenever clicked,
 * whichever view was clicked.
 */
package app.editor.preview2;

import android.view.View;

public class ResetPreviewClickListener implements View.OnClickListener {
    public final EffectAdjustPanel host;

    public ResetPreviewClickListener(EffectAdjustPanel host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        EffectAdjustPanel.applyEffectsOf(host);
    }
}
