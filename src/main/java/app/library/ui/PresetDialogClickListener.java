/*
 * Dialog button handler for a locked color preset. The OK button starts a purchase of the preset's
 * sku with the supplied callback. The restore button starts a purchase restore whose callback
 * shows the preset's details again. A null context makes the click do nothing.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.BaseActivity;
import app.editor.items.ColorPresetItem;

import com.torletro.powerdirector.DRA140414_02.R;

public class PresetDialogClickListener implements DialogInterface.OnClickListener {
    public final LibraryAdapter3 library;
    public final BaseActivity context;
    public final AsyncCallback callback;
    public final ColorPresetItem preset;
    public final View anchor;

    public PresetDialogClickListener(
            LibraryAdapter3 library,
            BaseActivity context,
            AsyncCallback callback,
            ColorPresetItem preset,
            View anchor) {

        this.library = library;
        this.context = context;
        this.callback = callback;
        this.preset = preset;
        this.anchor = anchor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.context == null) {
            return;
        }
        // The library's dialog flag is turned off before either action, and also for any other
        // button.
        LibraryAdapter3.setDialogEnabled(this.library, false);
        if (which == R.id.btnOkText) {
            this.context.purchaseSku(this.callback, "colorPreset_library", this.preset.getSku());
        } else if (which == R.id.btnRestore) {
            this.context.restorePurchase(new PresetRestoreCallback(this), this.preset.getSku());
        }
    }
}
