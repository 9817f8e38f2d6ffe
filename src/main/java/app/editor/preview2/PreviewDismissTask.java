/*
 * Dismisses the owning render callback's progress HUD; posted to the UI thread when snapshotting
 * fails.
 */
package app.editor.preview2;

public class PreviewDismissTask implements Runnable {
    public final PreviewRenderCallback owner;

    public PreviewDismissTask(PreviewRenderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.progress.dismiss();
    }
}
