/*
 * Runnable that brings the playback UI in line with the pause state. The playhead label is shown
 * only while paused and is left alone during seeking, the controls reflect whether playback is
 * running, and the seek bar is enabled only while paused.
 */
package app.editor.preview;

public class VisibilityUpdater implements Runnable {
    public final MovieController controller;

    public VisibilityUpdater(MovieController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        boolean paused = this.controller.isPaused();
        if (MovieController.getPlayheadLabel(this.controller) != null && !MovieController.isSeeking(this.controller)) {
            // 0 and 4 are View.VISIBLE and View.INVISIBLE, so the hidden label keeps its layout
            // space.
            MovieController.getPlayheadLabel(this.controller).setVisibility(paused ? 0 : 4);
        }

        if (MovieController.getControls(this.controller) != null) {
            MovieController.getControls(this.controller).setPlaybackState(!paused);
        }

        if (MovieController.getControls(this.controller) != null && MovieController.getControls(this.controller).seekBar != null) {
            MovieController.getControls(this.controller).seekBar.setEnabled(paused);
        }

    }
}
