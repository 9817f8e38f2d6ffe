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
        // The top action is read before popTaskWith removes it, so the ColorPresetTab check below
        // still sees the popped action.
        EditorActivity.PendingAction peek = (EditorActivity.PendingAction) EditorActivity.getPendingStack(this.activity).peek();
        // Library tab and order are remembered only when closing a tab with no pending items.
        if ((peek instanceof EditorActivity.BaseTab) && !((EditorActivity.BaseTab) peek).hasPendingItems()) {
            EditorActivity editorActivity = this.activity;
            EditorActivity.setLastSelectedTab(editorActivity, EditorActivity.getLibrary(editorActivity).getSelectedTabId());
            EditorActivity editorActivity2 = this.activity;
            EditorActivity.setSavedHeight(editorActivity2, EditorActivity.getLibrary(editorActivity2).getGridScrollX());
        }
        EditorActivity.popTaskWith(this.activity, (Runnable) null);
        if (peek instanceof EditorActivity.ColorPresetTab) {
            this.activity.ensureVisiblePanel();
            EditorActivity editorActivity3 = this.activity;
            editorActivity3.showEffect(editorActivity3.getCurrentView(), EffectAdjustPanel.EffectType.ColorAdj, null);
        }
        // Recording is switched off on every click, whatever was popped.
        this.activity.setRecordButtonActive(false);
    }
}
