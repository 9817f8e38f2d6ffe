/*
 * Runs on the UI thread after snapshotting completes: shows the adjust view, installs a
 * NoopTouchListener, then dismisses the HUD once the view is visible.
 */
package app.editor.preview2;

import android.view.View;

public class PreviewRevealTask implements Runnable {
    public final PreviewRenderCallback owner;

    public PreviewRevealTask(PreviewRenderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EffectAdjustPanel.getAdjustView(owner.holder).setVisibility(View.VISIBLE);

        View.OnTouchListener doNothing = new NoopTouchListener(this);
        EffectAdjustPanel.getAdjustView(owner.holder).setOnTouchListener(doNothing);
        owner.progress.dismiss();
    }
}
