/*
 * Click handler that hides the panel first and then, if a callback is set, reports the panel as
 * closed.
 */
package app.produce2;

import android.view.View;

public class CloseListener implements View.OnClickListener {
    public final ProduceDialogBase panel;

    public CloseListener(ProduceDialogBase panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.hidePanel();
        if (panel.callback != null) {
            panel.callback.onPanelClosed(panel);
        }
    }
}
