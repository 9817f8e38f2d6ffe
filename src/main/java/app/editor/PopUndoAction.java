/*
 * Pops the top task from the activity's task stack. It resets the library panel when the stack is
 * empty, or restores the page below otherwise.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.library.ui.LibraryAdapter;

public class PopUndoAction
        extends EditorActivity.AssetItemTab {
    public final EditorActivity.BaseTab outer;

    public PopUndoAction(EditorActivity.BaseTab outer, LibraryAdapter adapter) {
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
        } else {
            EditorActivity.restoreLibraryPage(outer.activity);
        }

        // This runs after either branch, so tab state is updated whether the panel was reset or
        // the page below was restored.
        EditorActivity.updateTabState(outer.activity);
    }
}
