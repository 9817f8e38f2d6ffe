package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityResetRunnable implements Runnable {
    public final EditorActivityErrorHandler owner;

    public EditorActivityResetRunnable(EditorActivityErrorHandler owner) {
        this.owner = owner;
    }

    /**
     * Runs on the main thread after an error. It clears busy, resets the player, and ends the
     * discard with the recorded file deleted at exit.
     */
    @Override
    public void run() {
        EditorActivity.setBusy(owner.activity, false);
        EditorActivity.resetTimeline(owner.activity);
        EditorActivity.setBlocked(owner.activity, true);
    }
}
