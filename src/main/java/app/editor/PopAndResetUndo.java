package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.library.ui.LibraryAdapter;

public class PopAndResetUndo
        extends EditorActivity.BaseModeState {
    public final EditorActivity.BaseTab outer;

    public PopAndResetUndo(EditorActivity.BaseTab outer, LibraryAdapter adapter) {
        outer.this$0.super(adapter);
        this.outer = outer;
    }

    @Override
    public void execute(Runnable callback) {
        // Pops one task. When none remain, it goes back to the root tab with saved height zero and
        // refreshes tab state. Otherwise it restores the previous tab.
        EditorActivity.getTaskStack(outer.this$0).pop();
        if (EditorActivity.getTaskStack(outer.this$0).size() == 0) {
            EditorActivity.getTabManager(outer.this$0).resetTabs();
            EditorActivity.setSavedHeight(outer.this$0, 0);
            EditorActivity.getTabManager(outer.this$0).showTab(EditorActivity.getRootTab(outer.this$0));
            EditorActivity.updateTabState(outer.this$0);
        } else {
            EditorActivity.getTabManager(outer.this$0).restoreTab();
        }
    }
}
