/*
 * Click handler that tells the callback the panel was closed, ignoring taps that follow a previous
 * one too quickly.
 */
package app.produce2;

import android.view.View;

import app.iap.TextFitUtil;

public class CancelListener2 implements View.OnClickListener {
    public final ProduceDialogBase panel;

    public CancelListener2(ProduceDialogBase panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        // Only the callback is notified. The panel itself is not hidden here.
        if (panel.callback != null) {
            panel.callback.onPanelClosed(panel);
        }
    }
}
