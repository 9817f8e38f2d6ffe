package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.library.ui.LibraryAdapter;

public class PopAndResetAction
        extends EditorActivity.LibraryTab {
    public final EditorActivity.BaseTab outer;

    public PopAndResetAction(EditorActivity.BaseTab outer, LibraryAdapter adapter) {
        outer.this$0.super(adapter);
        this.outer = outer;
    }

    /**
     * Pops the current task. An empty stack resets tabs to the root, zeroes the saved height and
     * refreshes tab state. Otherwise the previous tab is restored without a refresh.
     */
    @Override
    public void execute(Runnable callback) {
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
