/*
 * Floating-menu item that, each time it binds, animates its popup_menu_new view in or out. The
 * result depends on the preset flag in the owner's toolbar state and on whether isMenuAllowed
 * accepts the selected clip.
 */
package app.core;

import android.view.View;

import app.iap.ItemBase;

import com.torletro.powerdirector.DRA140414_02.R;

public class PopupMenuShower extends FloatingMenu.MenuItem {
    public final EditorToolbarController owner;

    public PopupMenuShower(EditorToolbarController editorToolbarController, int iconResId, int labelResId, View.OnClickListener onClickListener) {
        super(iconResId, labelResId, onClickListener);
        this.owner = editorToolbarController;
    }

    @Override
    public void onBind(View view) {
        super.onBind(view);
        View popup = view.findViewById(R.id.popup_menu_new);
        // The clip is read at bind time, so a rebind picks up the current selection, which may
        // differ from the one when the item was built.
        ItemBase clip = EditorToolbarController.getSelectedClip(owner);
        // The badge shows only when the preset flag is set and the selected clip passes
        // isMenuAllowed. Both must hold.
        boolean visible = EditorToolbarController.getToolbarState(owner).presetNew.get() && EditorToolbarController.isMenuAllowed(owner, clip);
        EditorToolbarController.animateVisibility(owner, popup, visible);
    }
}
