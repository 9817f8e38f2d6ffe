/*
 * Pairs a server status with an exception to describe a failed API call; the tasks build it with
 * one of the two set and the other null.
 */
package app.net.fonts;

import app.network.NetworkManager;

public class ApiError {
    public final NetworkManager.Status status;
    public final Exception exception;

    public ApiError(NetworkManager.Status status, Exception exception) {
        this.status = status;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        // A status that is present and not OK wins over the exception, so an error carrying both
        // reports only the status.
        if (status != null && status != NetworkManager.Status.OK) {
            return "mStatus is not OK: " + status.toString();
        } else if (exception != null) {
            return exception.toString();
        } else {
            return "Both mStatus and mException are null";
        }
    }
}
