/*
 * ThreadFactory that yields PriorityThread instances named prefix-0, prefix-1 and so on, each
 * applying this factory's Android priority when it starts.
 */
package app.diagnostics;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final int priority;
    /**
     * AtomicLong, so concurrent newThread calls still get distinct numbers.
     */
    public final AtomicLong threadCounter = new AtomicLong();

    public PriorityThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    public static int getPriority(PriorityThreadFactory factory) {
        return factory.priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new PriorityThread(this, runnable, this.namePrefix + "-" + this.threadCounter.getAndIncrement());
    }
}
