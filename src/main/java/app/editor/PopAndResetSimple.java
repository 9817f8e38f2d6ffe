package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class PopAndResetSimple
        extends EditorActivity.AbstractTab {
    public final EditorActivity.BaseTab outer;

    public PopAndResetSimple(EditorActivity.BaseTab outer) {
        outer.this$0.super(null);
        this.outer = outer;
    }

    /**
     * Unlike its siblings, this always returns to the root tab after popping, however many tasks
     * remain.
     */
    @Override
    public void execute(Runnable callback) {
        EditorActivity.getTaskStack(outer.this$0).pop();
        EditorActivity.getTabManager(outer.this$0).resetTabs();
        EditorActivity.setSavedHeight(outer.this$0, 0);
        EditorActivity.getTabManager(outer.this$0).showTab(EditorActivity.getRootTab(outer.this$0));
        EditorActivity.updateTabState(outer.this$0);
    }
}
