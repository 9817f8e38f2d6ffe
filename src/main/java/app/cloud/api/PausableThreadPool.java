/*
 * Runs tasks on a thread pool whose workers can be held back between tasks. pause sets a flag, and
 * each worker checks it in beforeExecute, waiting on a condition until resume clears the flag and
 * wakes all waiters. Tasks already running are not stopped.
 */
package app.cloud.api;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPool extends ThreadPoolExecutor {
    public static PausableThreadPool create(int size) {
        // Fixed size with an unbounded queue, so tasks submitted while paused keep queuing.
        return new PausableThreadPool(size, size, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public PausableThreadPool(int corePoolSize, int maximumPoolSize,
                               long keepAliveTime, TimeUnit unit,
                               BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    private volatile boolean paused;
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition unpaused = pauseLock.newCondition();

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // The flag is re-checked in a loop under the lock, so a spurious wakeup or a new pause
        // keeps the worker waiting.
        pauseLock.lock();
        try {
            while (paused) unpaused.await();
        } catch (InterruptedException ie) {
            // An interrupt ends the wait and restores the thread's interrupt flag; the task then
            // still runs.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        // Reads the volatile flag without the lock as a shortcut; the write itself happens under
        // the lock.
        if (paused) {
            return;
        }
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            paused = false;
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
