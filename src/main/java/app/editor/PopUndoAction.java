package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.library.ui.LibraryAdapter;

public class PopUndoAction
        extends EditorActivity.AssetItemTab {
    public final EditorActivity.BaseTab outer;

    public PopUndoAction(EditorActivity.BaseTab outer, LibraryAdapter adapter) {
        outer.this$0.super(adapter);
        this.outer = outer;
    }

    /**
     * Pops the current task. If the stack is then empty, tabs reset to the root tab with saved
     * height zero. Otherwise the previous tab is restored.
     */
    @Override
    public void execute(Runnable callback) {
        EditorActivity.getTaskStack(outer.this$0).pop();

        if (EditorActivity.getTaskStack(outer.this$0).size() == 0) {
            EditorActivity.getTabManager(outer.this$0).resetTabs();
            EditorActivity.setSavedHeight(outer.this$0, 0);
            EditorActivity.getTabManager(outer.this$0).showTab(EditorActivity.getRootTab(outer.this$0));
        } else {
            EditorActivity.getTabManager(outer.this$0).restoreTab();
        }

        // Tab state is refreshed on both branches here.
        EditorActivity.updateTabState(outer.this$0);
    }
}
