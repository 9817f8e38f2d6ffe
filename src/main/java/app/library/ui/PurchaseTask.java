/*
 * Async callback for unlocking a lockable item. On completion, if the host still has a page
 * listener, it rebinds the item's view and opens a new page for the item's key, SKU and title. On
 * error it does nothing.
 */
package app.library.ui;

import android.view.View;

import app.editor.BaseActivity;
import app.editor.items.LockableItem;
import app.diagnostics.AsyncCallback;

public class PurchaseTask extends AsyncCallback<Void, Void> {
    public final LibraryAdapter4 host;
    public final LockableItem item;
    public final View view;
    public final BaseActivity owner;

    public PurchaseTask(LibraryAdapter4 host, LockableItem item, View view, BaseActivity owner) {
        this.host = host;
        this.item = item;
        this.view = view;
        this.owner = owner;
    }

    @Override
    public void onComplete(Void param) {
        if (host.getPageListener() != null) {
            host.releaseAndBind(item, view);
            host.getPageListener().onItemLoaded(new LibraryAdapter4(
                    owner, "NEW", false,
                    host.getPageListener(), item.getKey(), item.getSku(), item.getTitle()));
        }
    }

    @Override
    public void onError(Void param) {

    }
}
