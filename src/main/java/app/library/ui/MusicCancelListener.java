/*
 * When the dialog is cancelled, this stops the music preview, but only if a preview player exists
 * and is still in the pending set.
 */
package app.library.ui;

import android.content.DialogInterface;

public class MusicCancelListener implements DialogInterface.OnCancelListener {
    public final SoundClipLibraryFragment owner;

    public MusicCancelListener(SoundClipLibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The null check runs first, so contains is never called with a missing player.
        if (SoundClipLibraryFragment.accessPreviewPlayer(owner) != null &&
                SoundClipLibraryFragment.accessPendingPlayers(owner).contains(SoundClipLibraryFragment.accessPreviewPlayer(owner))) {
            owner.stopPreview();
        }
    }
}
