package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivitySaveRunnable implements Runnable {
    public final EditorActivitySaveErrorHandler owner;

    public EditorActivitySaveRunnable(EditorActivitySaveErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // If a save is in progress, only its flag is cleared. Otherwise the panel is unlocked, the
        // recording begins at its range's start and the preview plays from there if it stands still.
        if (EditorActivity.isSaveInProgress(owner.activity)) {
            EditorActivity.setSaveInProgress(owner.activity, false);
        } else {
            EditorActivity.setPanelLocked(owner.activity, false);
            EditorActivity.setPanelRange(owner.activity, owner.view, owner.start, owner.end);
            if (!EditorActivity.isPreviewPlaying(owner.activity)) {
                EditorActivity.refreshEditor(owner.activity);
            }
        }
    }
}
