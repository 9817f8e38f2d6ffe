/*
 * Each run flushes FileLogger's queue and schedules the next run.
 */
package app.diagnostics;

public class LogFlushTask implements Runnable {
    @Override
    public void run() {
        FileLogger.flushQueueToFile(true);
    }
}
