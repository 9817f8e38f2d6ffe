/*
 * Main-thread half of PreviewLoadTask: registers the ready subscriber, then applies the command
 * group that the session's video track builds from the task's view and canvas settings.
 */
package app.editor.preview2;

import app.editor.EventBus;

import app.timeline.command.CommandGroup;
import app.clip.fx.TimelineTrack;

public class PreviewTimelineRunnable implements Runnable {
    public final PreviewLoadTask loader;
    public final EventBus.Subscriber action;

    public PreviewTimelineRunnable(PreviewLoadTask loader, EventBus.Subscriber action) {
        this.loader = loader;
        this.action = action;
    }

    public void run() {
        // Registered before the batch is applied, so a prepared event raised during that batch
        // already finds the subscriber.
        EventBus.register(action);
        final TimelineTrack videoTrack = EditorPanel.videoTrackOf(loader.session);
        if (videoTrack != null) {
            CommandGroup group = videoTrack.buildCommandGroup(loader.view, loader.clipInfo);
            EditorPanel.applyEditBatch(loader.session, group);
        }
    }
}
