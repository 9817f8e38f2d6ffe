/*
 * Floating-menu item that, each time it binds, animates its popup_menu_new view in or out
 * according to the sticker flag in the owner's toolbar state.
 */
package app.core;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class PopupMenuCheckShower extends FloatingMenu.MenuItem {
    public final EditorToolbarController owner;

    public PopupMenuCheckShower(EditorToolbarController editorToolbarController, int iconResId, int labelResId, View.OnClickListener onClickListener) {
        super(iconResId, labelResId, onClickListener);
        this.owner = editorToolbarController;
    }

    @Override
    public void onBind(View view) {
        super.onBind(view);
        // The item layout must contain this id; otherwise popup is null when it is passed to
        // animateVisibility.
        View popup = view.findViewById(R.id.popup_menu_new);
        // Depends only on the sticker flag, not on the selected clip as in PopupMenuShower.
        boolean visible = EditorToolbarController.getToolbarState(owner).stickerNew.get();
        EditorToolbarController.animateVisibility(owner, popup, visible);
    }
}
