/*
 * Async callback that runs after an item download. On completion it rebinds the item's view
 * through the library, then shows a progress dialog; dismissing that dialog navigates to the item.
 * Errors are ignored.
 */
package app.library.ui;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.LockableItem;
import app.ui.dialog.DownloadProgressDialog;

public class DownloadTask extends AsyncCallback<Void, Void> {
    public final AbsEffectLibrary owner;
    public final LibraryUnit item;
    public final View itemView;
    public final BaseActivity activity;

    public DownloadTask(AbsEffectLibrary owner, LibraryUnit item, View itemView, BaseActivity activity) {
        this.owner = owner;
        this.item = item;
        this.itemView = itemView;
        this.activity = activity;
    }

    @Override
    public void onComplete(Void value) {
        // The item is cast to LockableItem, so a plain LibraryUnit throws ClassCastException here.
        AbsEffectLibrary.bindItemFor(owner, (LockableItem)item, itemView);
        DownloadProgressDialog dialog = new DownloadProgressDialog();
        // The listener reads this task's owner and item when the dialog closes.
        dialog.setOnDismissListener(new DownloadDismissListener(this));
        // The tag names the dialog fragment in the activity's fragment manager.
        dialog.show(activity.getFragmentManager(),"DownloadProgressDialogFragment");
    }

    @Override
    public void onError(Void value) {
    }
}
