/*
 * Click handler for the share panel's cancel button that hides the panel without notifying any
 * callback.
 */
package app.produce2;

import android.view.View;

public class CancelPanelListener implements View.OnClickListener {
    public final SharePanel panel;

    public CancelPanelListener(SharePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.hidePanel();
    }
}
