/*
 * Immutable pair of longs, read through the public fields or the getters; toString joins them with
 * a slash, so (3, 10) prints as 3/10.
 */
package app.network;

public class LongPair {

    public final long first;
    public final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public long getSecond() {
        return second;
    }

    public long getFirst() {
        return first;
    }

    @Override
    public String toString() {
        return first + "/" + second;
    }
}
