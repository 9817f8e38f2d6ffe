/*
 * Runnable that appends a whole list, in one addAll call, to the adapter owned by a
 * StickerListCallback2.
 */
package app.library.ui;

import java.util.ArrayList;

public class ListAppendTask implements Runnable {
    public final StickerListCallback2 owner;
    public final ArrayList items;

    public ListAppendTask(StickerListCallback2 owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        owner.owner.addAll(items);
    }
}
