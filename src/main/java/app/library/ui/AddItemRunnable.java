/*
 * Runs on the main thread and appends one preset item to the adapter that the building listener
 * belongs to.
 */
package app.library.ui;

import app.editor.items.ColorPresetItem;

/**
 * Adds item to adapter
 */
public class AddItemRunnable implements Runnable {
    public final ColorPresetItem item;
    public final ItemListListener owner;

    public AddItemRunnable(ItemListListener owner, ColorPresetItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.owner.add(item);
    }
}
