package app.converter.stabilize.client;

import app.diagnostics.StringUtils;

/**
 * Implementation of runnable to report result of conversion to progress callback
 * on activity UI thread.
 */
public class ResultNotifier implements Runnable {
    public final String message;
    public final UiCallbackRelay owner;

    /**
     * Obtains a runnable instance.
     * @param message The conversion result, as the conversion is carried out
     *        successfully.
     * @param owner The stabilization interface to get activity.
     */
    public ResultNotifier(UiCallbackRelay owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // A success text that StringUtils.isEmpty accepts counts as failure. It is reported
        // through notifyError with a fixed code instead of as completion.
        if (!StringUtils.isEmpty(message)) {
            owner.callback.notifyComplete(message);
        } else {
            /* Unspecified error happens on conversion. */
            owner.callback.notifyError(41217);
        }
    }
}
