package app.library.ui;

/**
 * The fragment's own load callback: a finished load hides the waiting cursor and refreshes the
 * rows; a failed one only hides the cursor (the query callbacks already told the user).
 */
public class SoundClipQueryCallback implements LoadCallback {
    public final SoundClipLibraryFragment owner;

    public SoundClipQueryCallback(SoundClipLibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        owner.scheduleHide();
        owner.postToUiQueue();
    }

    @Override
    public void onError(Exception e) {
        owner.scheduleHide();
    }
}
