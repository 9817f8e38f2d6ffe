/*
 * A Future completed by hand: set or cancel marks it done under the object's monitor and wakes all
 * waiters, and the get methods block until done, then return the value or throw
 * CancellationException.
 */
package app.util.graphics;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<V> implements Future<V> {

    public V value;
    public boolean done;
    public boolean cancelled;

    /**
     * 作用：设置 Value 相关状态。
     * @param value value 值
     * @return 无返回值
     */
    public synchronized void set(V value) {
        // Only the first completion counts; set after set or after cancel is ignored.
        if (done) {
            return;
        }

        this.done = true;
        this.value = value;
        notifyAll();
    }

    /**
     * 作用：设置 Empty 相关状态。
     * @return 无返回值
     */
    public void setEmpty() {
        set(null);
    }

    @Override
    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done) {
            return false;
        }

        // Hook that lets subclasses refuse cancellation; here it always allows it.
        if (!canCancel(mayInterruptIfRunning)) {
            return false;
        }

        this.done = true;
        this.cancelled = true;
        notifyAll();
        return true;
    }

    public boolean canCancel(boolean allowInterrupt) {
        return true;
    }

    @Override
    public synchronized V get() throws InterruptedException {
        while (!isDone()) {
            // Looping rechecks done after each wake-up, so spurious wake-ups do not return early.
            wait();
        }

        if (isCancelled()) {
            throw new CancellationException();
        }

        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException {
        long nanoTimeout = unit.toNanos(timeout);

        // The deadline is fixed before waiting, so each wake-up recomputes what is left. For
        // example, a 100 ms timeout woken after 30 ms waits 70 ms more; a timeout of 0 or less
        // skips waiting.
        long endTime = System.nanoTime() + nanoTimeout;
        long remainingNanoTime = nanoTimeout;

        synchronized (this) {
            while (!isDone() && remainingNanoTime > 0) {
                TimeUnit.NANOSECONDS.timedWait(this, remainingNanoTime);
                long currentTime = System.nanoTime();
                remainingNanoTime = endTime - currentTime;
            }

            if (isDone()) {
                if (isCancelled()) {
                    throw new CancellationException();
                } else {
                    return value;
                }
            } else {
                throw new TimeoutException();
            }
        }
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }
}
