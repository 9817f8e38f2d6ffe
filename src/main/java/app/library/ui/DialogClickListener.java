/*
 * Click handler for a confirm dialog's button: it dismisses the dialog, then, if the adapter still
 * has a context and a listener, applies the selection for the stored parent, view, position and
 * id.
 */
package app.library.ui;

import android.view.View;
import android.widget.AdapterView;

import app.ui.dialog.ConfirmDialog;

public class DialogClickListener implements View.OnClickListener {
    public final LibraryAdapter3 adapter;
    public final ConfirmDialog dialog;
    public final AdapterView parent;
    public final View view;
    public final int position;
    public final long id;

    public DialogClickListener(LibraryAdapter3 adapter, ConfirmDialog dialog, AdapterView parent, View view, int position, long id) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.parent = parent;
        this.view = view;
        this.position = position;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first and is allowed even after the host's state has been saved.
        dialog.dismissAllowingStateLoss();
        if (adapter.context != null && LibraryAdapter3.getListener(adapter) != null) {
            LibraryAdapter3.applySelection(adapter, parent, view, position, id);
        }
    }
}
