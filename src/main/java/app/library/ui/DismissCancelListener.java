/*
 * Cancel handler for a dialog shown over a library row: when the dialog is cancelled, it restores
 * the selection for the stored parent, view, position and id.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public class DismissCancelListener implements DialogInterface.OnCancelListener {
    public final LibraryAdapter3 adapter;
    public final AdapterView parent;
    public final View view;
    public final int position;
    public final long id;

    public DismissCancelListener(LibraryAdapter3 adapter, AdapterView parent, View view, int position, long id) {
        this.adapter = adapter;
        this.parent = parent;
        this.view = view;
        this.position = position;
        this.id = id;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null context or a null listener skips the restore entirely.
        if (adapter.context != null && LibraryAdapter3.getListener(adapter) != null) {
            LibraryAdapter3.restoreSelection(adapter, parent, view, position, id);
        }
    }
}
