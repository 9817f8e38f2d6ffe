/*
 * Detaches the FloatingMenu's pointer view from its container if the view is still attached, then
 * always clears the reference.
 */
package app.core;

public class ClearViewRunnable implements Runnable {
    public final FloatingMenu panel;

    public ClearViewRunnable(FloatingMenu panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.pointerView != null && panel.pointerView.getParent() != null) {
            panel.container.removeView(panel.pointerView);
        }
        panel.pointerView = null;
    }
}
