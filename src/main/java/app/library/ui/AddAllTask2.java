/*
 * Runnable that adds every sound clip in a list to the owning fragment, calling add once per
 * element in list order.
 */
package app.library.ui;

import app.editor.items.SoundClipUnit;

import java.util.ArrayList;

public class AddAllTask2 implements Runnable {
    public final SoundClipLibraryFragment owner;
    public final ArrayList items;

    public AddAllTask2(SoundClipLibraryFragment owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        // The raw list is cast without a check, so an element that is not a SoundClipUnit throws
        // ClassCastException when the loop reaches it.
        for (SoundClipUnit clip: (ArrayList<SoundClipUnit>)items) {
            owner.add(clip);
        }
    }
}
