/*
 * Runnable that runs a delegate on the calling thread; run does not use the owner fragment.
 */
package app.library.ui;

public class DelegatingRunnable implements Runnable {
    public final SoundClipLibraryFragment owner;
    public final Runnable delegate;

    public DelegatingRunnable(SoundClipLibraryFragment owner, Runnable delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.run();
    }
}
