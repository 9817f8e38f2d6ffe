/*
 * Hides the clip editor's cropping panel for the crop session's activity, then runs the optional
 * follow-up action; with a null action only the panel is hidden.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RunAfterCloseRunnable implements Runnable {

    public final EditorActivity.CropSession owner;
    public final Runnable action;

    public RunAfterCloseRunnable(EditorActivity.CropSession owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void run() {
        EditorActivity.getClipEditor(owner.activity).hideCroppingPanel();
        if (action != null) {
            action.run();
        }
    }
}
