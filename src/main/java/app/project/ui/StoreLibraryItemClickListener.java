/*
 * Click listener for a store library item that clears the item's clicked flag, shows its details
 * and then handles the click.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.editor.items.LockableItem;

public class StoreLibraryItemClickListener implements View.OnClickListener {
    public final StoreLibraryActivity.LibraryAdapter owner;
    public final LockableItem project;
    public final View view;

    public StoreLibraryItemClickListener(StoreLibraryActivity.LibraryAdapter libraryAdapter, LockableItem lockableItem, View view) {
        this.owner = libraryAdapter;
        this.project = lockableItem;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        this.project.setClicked(false);
        // Details use the view that was tapped, while the click handling on the next line gets the
        // view stored at construction.
        StoreLibraryActivity.showItemDetailsFor(this.owner.activity, this.project, view);
        StoreLibraryActivity.handleItemClickFor(this.owner.activity, this.project, this.view);
    }
}
