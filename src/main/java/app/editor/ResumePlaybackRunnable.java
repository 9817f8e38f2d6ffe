/*
 * Acts only while the activity's panel flag is set: it clears the flag and applies the captured
 * controls visibility, so repeated runs take effect once.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ResumePlaybackRunnable implements Runnable {

    public final EditorActivity activity;
    public final boolean visible;

    public ResumePlaybackRunnable(EditorActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (activity.isPanelShown) {
            activity.isPanelShown = false;
            activity.setControlsVisible(visible);
        }
    }
}
