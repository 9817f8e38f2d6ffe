package app.library.ui;

/**
 * Completes the listener on whatever thread runs this.
 */
public class RefreshTask3 implements Runnable {
    public final CheckUnlockRunnable owner;

    public RefreshTask3(CheckUnlockRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.notifyCompleteWithNull();
    }
}
