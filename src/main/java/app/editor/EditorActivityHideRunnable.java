package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityHideRunnable implements Runnable {
    public final EditorActivityIntegerCallback owner;

    public EditorActivityHideRunnable(EditorActivityIntegerCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Clears busy and ends the discard with the file deleted now; the error reset deletes it at exit.
        EditorActivity.setBusy(owner.activity, false);
        EditorActivity.setBlocked(owner.activity, false);
    }
}
