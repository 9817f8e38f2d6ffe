/*
 * Removes one view from the FloatingMenu's panel layout; it does nothing if panelLayout is null
 * when it runs.
 */
package app.core;

import android.view.View;

public class RemoveViewRunnable implements Runnable {
    public final FloatingMenu panel;
    public final View view;

    public RemoveViewRunnable(FloatingMenu panel, View view) {
        this.panel = panel;
        this.view = view;
    }

    @Override
    public void run() {
        if (panel.panelLayout == null) {
            return;
        }
        panel.panelLayout.removeView(view);
    }
}
