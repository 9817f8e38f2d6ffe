/*
 * Click handler that opens the music panel on the editor activity and then dismisses the popup
 * menu. It skips the click when the activity reference is cleared, and it does not call
 * hideEditorPanel.
 */
package app.core;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class MusicPanelClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public MusicPanelClickListener(EditorToolbarController editorToolbarController) {
        this.owner = editorToolbarController;
    }

    @Override
    public void onClick(View view) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity != null) {
            activity.showMusicPanel();
            EditorToolbarController.getPopupMenu(owner).dismiss();
        }
    }
}
