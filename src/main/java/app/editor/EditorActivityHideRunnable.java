package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityHideRunnable implements Runnable {
    public final EditorActivityIntegerCallback owner;

    public EditorActivityHideRunnable(EditorActivityIntegerCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Clears both busy and blocked, whereas the error reset leaves blocked set.
        EditorActivity.setBusy(owner.activity, false);
        EditorActivity.setBlocked(owner.activity, false);
    }
}
