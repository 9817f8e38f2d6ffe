package app.converter.stabilize.client;

/** Implementation of runnable to report result of conversion. */
public class ErrorNotifier implements Runnable {
    public final int errorCode;
    public final UiCallbackRelay owner;

    /**
     * Obtains a runnable instance.
     * @param errorCode The error code, as the conversion is failed.
     * @param owner The stabilization interface to get activity.
     */
    public ErrorNotifier(UiCallbackRelay owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // This takes the same route as progress: the code reaches the progress task on the UI
        // thread, or is dropped if the activity is gone.
        owner.callback.notifyError(errorCode);
    }
}
