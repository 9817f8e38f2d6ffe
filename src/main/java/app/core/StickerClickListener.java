package app.core;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

/**
 * The layer menu's sticker item: opens the sticker library panel and dismisses the popup.
 */
public class StickerClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public StickerClickListener(EditorToolbarController editorToolbarController) {
        this.owner = editorToolbarController;
    }

    @Override
    public void onClick(View view) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity != null) {
            activity.showVolumePanel();
            EditorToolbarController.getPopupMenu(owner).dismiss();
        }
    }
}
