/*
 * Timeline event subscriber that first dismisses any shown toolbar. If a crop session is on top of
 * the session stack, it posts ReloadTimelineRunnable. Otherwise it calls seekIfModeChanged at the
 * playback position in normal mode.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class TimelineChangeListener extends EventBus.Subscriber {
    public final EditorActivity activity;

    public TimelineChangeListener(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object o) {
        activity.dismissToolbarIfShown();
        if (EditorActivity.getSessionStack(activity).peek() instanceof EditorActivity.CropSession) {
            EditorActivity.postTask(activity, new ReloadTimelineRunnable(this));
        } else {
            EditorActivity.getMovieController(activity).seekIfModeChanged(EditorActivity.getProjectController(activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
        }
    }
}
