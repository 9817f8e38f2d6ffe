/*
 * Runnable that calls removePanel on its FloatingMenu, so the removal can be posted to run later.
 */
package app.core;

public class FlushRunnable implements Runnable {
    public final FloatingMenu panel;

    public FlushRunnable(FloatingMenu panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.removePanel();
    }
}
