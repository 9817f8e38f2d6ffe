/*
 * Runnable that writes a playhead time, given in microseconds, into the controller's playhead
 * label as the formatDuration text of timeUs / 1000 (milliseconds).
 */
package app.editor.preview;

import app.diagnostics.StringUtils;

public class TimeLabelUpdater2 implements Runnable {
    public final MovieController controller;
    public final long            timeUs;

    public TimeLabelUpdater2(MovieController controller, long timeUs) {
        this.controller = controller;
        this.timeUs = timeUs;
    }

    @Override
    public void run() {
        MovieController.getPlayheadLabel(this.controller).setText(StringUtils.formatDuration(this.timeUs / 1000L));
    }
}
