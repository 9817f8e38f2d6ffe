/*
 * Hands out sequential ids from one shared atomic counter; at Integer.MAX_VALUE it resets and
 * returns 1.
 */
package app.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

    public static AtomicInteger counter = new AtomicInteger(0);

    public static int nextId() {
        counter.compareAndSet(Integer.MAX_VALUE, 0);
        return counter.incrementAndGet();
    }

}
