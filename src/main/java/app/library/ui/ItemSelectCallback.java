/*
 * Callback for a color preset item click that waits on an async step. On completion, if the
 * library still has a listener, it shows the preset's details and then opens the item using the
 * saved click arguments. Errors do nothing.
 */
package app.library.ui;

import android.view.View;
import android.widget.AdapterView;

import app.diagnostics.AsyncCallback;
import app.editor.items.ColorPresetItem;

public class ItemSelectCallback extends AsyncCallback<Void, Void> {
    public final LibraryAdapter3 library;
    public final ColorPresetItem preset;
    public final View view;
    public final AdapterView adapterView;
    public final int position;
    public final long itemId;

    public ItemSelectCallback(LibraryAdapter3 library, ColorPresetItem item, View view, AdapterView parent, int position, long id) {
        this.library = library;
        this.preset = item;
        this.view = view;
        this.adapterView = parent;
        this.position = position;
        this.itemId = id;
    }

    @Override
    public void onComplete(Void result) {
        // With a null listener nothing is shown or opened.
        if (LibraryAdapter3.getListener(library) != null) {
            LibraryAdapter3.showItemDetailsOf(this.library, this.preset, this.view);
            LibraryAdapter3.openItemAt(this.library, this.adapterView, this.view, this.position, this.itemId);
        }
    }

    @Override
    public void onError(Void aVoid) {
    }
}
