/*
 * Refreshes the fragment's unlock state first, then walks the given list and adds sound clips to
 * the fragment one by one.
 */
package app.library.ui;

import app.account.AccountState;
import app.editor.items.SoundClipUnit;

import java.util.ArrayList;
import java.util.Iterator;

public class AddItemsRunnable implements Runnable {
    private final SoundClipLibraryFragment fragment;
    private final ArrayList items;

    public AddItemsRunnable(SoundClipLibraryFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    public void run() {
        SoundClipLibraryFragment.accessRefreshUnlockState(this.fragment);
        Iterator iter = this.items.iterator();
        while (iter.hasNext()) {
            SoundClipUnit data = (SoundClipUnit) iter.next();
            // A clip is dropped only when it is flagged new and an account is signed in. Every
            // clip gets through while signed out.
            if (!data.isNewFlag() || !AccountState.isSignedIn()) {
                this.fragment.add(data);
            }
        }
    }
}
