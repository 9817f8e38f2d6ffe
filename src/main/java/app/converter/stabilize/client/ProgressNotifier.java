package app.converter.stabilize.client;

/** Implementation of runnable to report progress. */
public class ProgressNotifier implements Runnable {
    public final int progress;
    public final UiCallbackRelay owner;

    /**
     * Obtains a runnable instance.
     * @param progress The progress percentage.
     * @param owner The stabilization interface to get activity.
     */
    public ProgressNotifier(UiCallbackRelay owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        // This is posted through UiCallbackRelay.runOnUi, so it runs on the activity UI thread and
        // only while the activity still exists.
        owner.callback.publishProgress(progress);
    }
}
