package app.core;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * The layer menu's title item: opens the title library panel and dismisses the popup.
 */
public class TitleClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public TitleClickListener(EditorToolbarController editorToolbarController) {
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
