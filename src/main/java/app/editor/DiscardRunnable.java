/*
 * Unregisters the given subscriber when run; VoiceDiscardListener posts it after signalling, so
 * that listener stops receiving events once it has fired.
 */
package app.editor;

public class DiscardRunnable implements Runnable {
    public final VoiceDiscardListener owner;
    public final EventBus.Subscriber callback;

    public DiscardRunnable(VoiceDiscardListener owner, EventBus.Subscriber callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        EventBus.unregister(callback);
    }
}
