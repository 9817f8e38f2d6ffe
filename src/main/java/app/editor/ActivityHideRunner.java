/*
 * Calls EditorActivity.setTimelineHidden with true for the activity held by the given
 * PreviewRefreshAction, wrapped as a Runnable so it can be posted to run later.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ActivityHideRunner implements Runnable {
    public final PreviewRefreshAction action;

    public ActivityHideRunner(PreviewRefreshAction refreshAction) {
        this.action = refreshAction;
    }

    @Override
    public void run() {
        EditorActivity.setTimelineHidden(action.activity, true);
    }
}
