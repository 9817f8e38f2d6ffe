/*
 * Click handler that opens the color board of the owner's editor panel, then dismisses the popup
 * menu and hides the editor panel.
 */
package app.core;

import android.view.View;

import app.editor.preview2.EditorPanel;

public class ApplyClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public ApplyClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorPanel presenter = owner.presenterRefHolder.get();
        // Nothing happens once the holder returns null.
        if (presenter != null) {
            presenter.showColorBoard();
            EditorToolbarController.getPopupMenu(owner).dismiss();
            owner.hideEditorPanel();
        }
    }
}
