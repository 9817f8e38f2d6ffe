/*
 * A Runnable that ends the whole process with exit status 0 when run.
 */
package app.gdpr;

public final class ExitProcessRunnable implements Runnable {

    @Override
    public void run() {
        System.exit(0);
    }
}
