/*
 * Handles the floating button that closes the topmost pending editor panel and restores state
 * around the close.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview2.EffectAdjustPanel;

public class EditorFabClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public EditorFabClickListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(View view) {
        // The top entry is read before popTaskWith removes it, because the checks below need to
        // know which panel was closed.
        EditorActivity.PendingAction peek = (EditorActivity.PendingAction) EditorActivity.getPendingStack(this.activity).peek();
        // When a tab has no pending items, the library's selected tab and grid scroll position are
        // saved, so the library can be restored when it reopens.
        if ((peek instanceof EditorActivity.BaseTab) && !((EditorActivity.BaseTab) peek).hasPendingItems()) {
            EditorActivity.setLastSelectedTab(this.activity, EditorActivity.getLibrary(this.activity).getSelectedTabId());
            EditorActivity.setSavedHeight(this.activity, EditorActivity.getLibrary(this.activity).getGridScrollX());
        }
        EditorActivity.popTaskWith(this.activity, null);
        // Closing the color preset tab returns to the color adjustment panel for the current view.
        if (peek instanceof EditorActivity.ColorPresetTab) {
            this.activity.ensureVisiblePanel();
            this.activity.showEffect(this.activity.getCurrentView(), EffectAdjustPanel.EffectType.ColorAdj, null);
        }
        this.activity.setRecordButtonActive(false);
    }
}
