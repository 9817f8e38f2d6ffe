/*
 * Timer task that moves a ReverseTask's reported progress forward by one on each run, capped at
 * 99.
 */
package app.converter.stabilize;

import com.torletro.service.VideoConverterService;

import java.util.TimerTask;

public class ProgressTimerTask extends TimerTask {
    public final VideoConverterService.ReverseTask task;

    public ProgressTimerTask(VideoConverterService.ReverseTask reverseTask) {
        this.task = reverseTask;
    }

    // Advances the reported progress by one step, never reaching 100
    @Override
    public void run() {
        // Example: progress 98 reports 99, and progress 99 keeps reporting 99.
        this.task.reportProgress(Math.min(this.task.progress + 1, 99));
    }
}
