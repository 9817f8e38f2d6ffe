/*
 * Pops the top task from the activity's task stack and resets the library panel, saved height,
 * selected tab and tab state, no matter what is left on the stack.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class PopAndResetSimple
        extends EditorActivity.AbstractTab {
    public final EditorActivity.BaseTab outer;

    public PopAndResetSimple(EditorActivity.BaseTab outer) {
        // AbstractTab is an inner class of EditorActivity and is built here with a null argument.
        outer.activity.super(null);
        this.outer = outer;
    }

    @Override
    public void execute(Runnable callback) {
        EditorActivity.getTaskStack(outer.activity).pop();
        EditorActivity.getLibraryPanel(outer.activity).resetState();
        EditorActivity.setSavedHeight(outer.activity, 0);
        EditorActivity.getLibraryPanel(outer.activity).selectTab(EditorActivity.getCurrentTabId(outer.activity));
        EditorActivity.updateTabState(outer.activity);
    }
}
