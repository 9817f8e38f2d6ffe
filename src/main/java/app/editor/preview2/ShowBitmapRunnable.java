/*
 * Asks the given track to build a command group from the view and canvas settings, then hands it
 * to EditorPanel.applyEditBatch for the session. Unlike PreviewTimelineRunnable, it registers no
 * subscriber and calls the track without a null check.
 */
package app.editor.preview2;

import android.view.View;

import app.timeline.command.CommandGroup;
import app.clip.fx.TimelineTrack;
import app.timeline.CanvasSettings;

public class ShowBitmapRunnable implements Runnable {
    public final EditorPanel session;
    public final TimelineTrack provider;
    public final View view;
    public final CanvasSettings clip;

    public ShowBitmapRunnable(EditorPanel session, TimelineTrack provider, View view, CanvasSettings clip) {
        this.session = session;
        this.provider = provider;
        this.view = view;
        this.clip = clip;
    }

    @Override
    public void run() {
        CommandGroup group = provider.buildCommandGroup(view, clip);
        EditorPanel.applyEditBatch(session, group);
    }
}
