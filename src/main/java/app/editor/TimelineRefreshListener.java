/*
 * Subscriber that, on any event of its type, dismisses any shown toolbar and calls
 * seekIfModeChanged at the project's playback position in normal mode, with no crop-session
 * branch.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class TimelineRefreshListener extends EventBus.Subscriber {
    public final EditorActivity activity;

    public TimelineRefreshListener(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object o) {
        activity.dismissToolbarIfShown();
        EditorActivity.getMovieController(activity).seekIfModeChanged(EditorActivity.getProjectController(activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
    }
}
