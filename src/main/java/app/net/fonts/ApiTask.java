/*
 * Base for background API calls: run performs the request, and onError passes a failure to the
 * task's callback.
 */
package app.net.fonts;

public abstract class ApiTask {
    public abstract void run();
    public abstract void onError(ApiError reason);
}
