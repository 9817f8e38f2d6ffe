package app.library.ui;

import app.diagnostics.AsyncCallback;

/**
 * After the upgrade dialog, the unlock state is read again and the rows are redrawn, so premium
 * clips lose their lock once bought.
 */
public class ClipPurchaseListener extends AsyncCallback<Object, Object> {
    public final SoundClipLibraryFragment owner;

    public ClipPurchaseListener(SoundClipLibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object result) {
        SoundClipLibraryFragment.accessRefreshUnlockState(owner);
        owner.notifyDataSetChanged();
    }

    @Override
    public void onError(Object error) {
    }
}
