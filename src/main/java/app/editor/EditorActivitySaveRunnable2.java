/*
 * Main-thread step for a PreviewReadyCallback that reads the owner's activity, view and range when
 * it runs. It has two exclusive outcomes, depending on whether a save is in progress.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivitySaveRunnable2 implements Runnable {
    public final PreviewReadyCallback owner;

    public EditorActivitySaveRunnable2(PreviewReadyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // While a save is in progress, only that flag is cleared, and the panel lock and range are
        // left untouched.
        if (EditorActivity.isSaveInProgress(owner.activity)) {
            EditorActivity.setSaveInProgress(owner.activity, false);
        } else {
            EditorActivity.setPanelLocked(owner.activity, false);
            EditorActivity.setPanelRange(owner.activity, owner.view, owner.rangeStart, owner.rangeEnd);
            // The editor is refreshed only when the preview is not playing.
            if (!EditorActivity.isPreviewPlaying(owner.activity)) {
                EditorActivity.refreshEditor(owner.activity);
            }
        }
    }
}
