/*
 * Back step for the library task stack. It pops the top task; if the stack is then empty, it
 * resets the library panel, zeroes the saved height, reselects the current tab and updates tab
 * state. Otherwise it restores the library page below.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.library.ui.LibraryAdapter;

public class PopAndResetAction
        extends EditorActivity.LibraryItemTab {
    public final EditorActivity.BaseTab outer;

    public PopAndResetAction(EditorActivity.BaseTab outer, LibraryAdapter adapter) {
        // LibraryItemTab is inner to EditorActivity, so it is built on the outer tab's activity.
        outer.activity.super(adapter);
        this.outer = outer;
    }

    @Override
    public void execute(Runnable callback) {
        EditorActivity.getTaskStack(outer.activity).pop();
        if (EditorActivity.getTaskStack(outer.activity).size() == 0) {
            EditorActivity.getLibraryPanel(outer.activity).resetState();
            EditorActivity.setSavedHeight(outer.activity, 0);
            EditorActivity.getLibraryPanel(outer.activity).selectTab(EditorActivity.getCurrentTabId(outer.activity));
            EditorActivity.updateTabState(outer.activity);
        } else {
            EditorActivity.restoreLibraryPage(outer.activity);
        }
    }
}
