/*
 * Runnable that adds one item to the adapter owned by a StickerListCallback, which posts it to the
 * main thread.
 */
package app.library.ui;

import app.editor.items.LockableItem;

public class AddItemTask implements Runnable {
    public final StickerListCallback owner;
    public final LockableItem item;

    public AddItemTask(StickerListCallback owner, LockableItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.owner.add(item);
    }
}
