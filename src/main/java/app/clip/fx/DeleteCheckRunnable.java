/*
 * Main-thread task that calls onAfterSelect on the owner's VpTrack only while that track has a
 * selected view.
 */
package app.clip.fx;

public class DeleteCheckRunnable implements Runnable {
    public final DeleteCheckCallback owner;

    public DeleteCheckRunnable(DeleteCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (VpTrack.getSelectedView(owner.editor) != null) {
            owner.editor.onAfterSelect();
        }
    }
}
