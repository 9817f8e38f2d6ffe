/*
 * Back step built on BaseModeState. It pops the top task; when none remain, it resets the library
 * panel, zeroes the saved height, reselects the current tab and updates tab state.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.library.ui.LibraryAdapter;

public class PopAndResetUndo
        extends EditorActivity.BaseModeState {
    public final EditorActivity.BaseTab outer;

    public PopAndResetUndo(EditorActivity.BaseTab outer, LibraryAdapter adapter) {
        outer.activity.super(adapter);
        this.outer = outer;
    }

    @Override
    public void execute(Runnable callback) {
        EditorActivity.getTaskStack(outer.activity).pop();
        // Example: with two tasks stacked, the pop leaves one, so the page below is restored. With
        // one task, the stack empties and the panel resets instead.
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
