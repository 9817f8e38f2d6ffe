package app.core;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * The layer menu's PiP image item: opens the PiP image library panel and dismisses the popup.
 */
public class PipImageClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public PipImageClickListener(EditorToolbarController editorToolbarController) {
        this.owner = editorToolbarController;
    }

    @Override
    public void onClick(View view) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity != null) {
            activity.showPlayerPanel();
            EditorToolbarController.getPopupMenu(owner).dismiss();
        }
    }
}
