/*
 * Click listener that calls EffectAdjustPanel.refreshPreviewOf on its panel for any click,
 * whichever view was clicked.
 */
package app.editor.preview2;

import android.view.View;

public class ClearPreviewClickListener implements View.OnClickListener {
    public final EffectAdjustPanel host;

    public ClearPreviewClickListener(EffectAdjustPanel host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        EffectAdjustPanel.refreshPreviewOf(host);
    }
}
