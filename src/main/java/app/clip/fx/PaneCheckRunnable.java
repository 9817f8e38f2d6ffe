/*
 * Main-thread task that calls onAfterSelect on the owner's PIP controller only while that
 * controller has a selected view.
 */
package app.clip.fx;

public class PaneCheckRunnable implements Runnable {
    public final PaneCallback owner;

    public PaneCheckRunnable(PaneCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (PipTimelineController.getSelectedView(owner.editor) != null) {
            owner.editor.onAfterSelect();
        }
    }
}
