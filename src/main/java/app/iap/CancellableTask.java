/*
 * Runnable base whose cancel() only sets a flag; run() stops early only if a subclass checks it.
 */
package app.iap;

public abstract class CancellableTask implements Runnable {
    public boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }
}
