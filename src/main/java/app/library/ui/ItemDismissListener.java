/*
 * When the preset dialog closes, replays the click it was opened for by passing the saved parent,
 * view, position and id to LibraryAdapter3.handleItemClick. It then clears the adapter's reference
 * to the dialog.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

class ItemDismissListener implements DialogInterface.OnDismissListener
{
    private final LibraryAdapter3 controller;
    private final AdapterView<?> parent;
    private final View view;
    private final int position;
    private final long id;

    ItemDismissListener(LibraryAdapter3 controller, AdapterView<?> parent, View view, int position, long id)
    {
        this.controller = controller;
        this.parent = parent;
        this.view = view;
        this.position = position;
        this.id = id;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        LibraryAdapter3.handleItemClick(controller, parent, view, position, id);
        LibraryAdapter3.setPresetDialog(controller, null);
    }
}
