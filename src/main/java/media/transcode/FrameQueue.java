/*
 * Holds items in arrival order in an ArrayDeque, together with a capacity and an end-of-stream
 * flag. add never checks the capacity. hasFrame and hasSamples are aliases of each other, as are
 * hasSpace and hasFreeSpace, and setEos and markEos. isFinished turns true only once eos is set
 * and every item has been polled.
 */
package media.transcode;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue with a capacity that callers check before adding (hasSpace), and an
 * end-of-stream mark. It is finished once marked and drained.
 */
public class FrameQueue<T> {
    public final String name;
    public final ArrayDeque<T> frames = new ArrayDeque<>();
    /**
     * Default limit of 8 items; a lowered capacity drops nothing already queued.
     */
    public int capacity = 8;
    public boolean eos = false;

    public FrameQueue(String name) {
        this.name = name;
    }

    public void add(T frame) {
        frames.add(frame);
    }

    public T poll() {
        return frames.poll();
    }

    public int size() {
        return frames.size();
    }

    public boolean isEmpty() {
        return frames.isEmpty();
    }

    public boolean hasFrame() {
        return !frames.isEmpty();
    }

    public boolean hasSamples() {
        return !frames.isEmpty();
    }

    public boolean hasSpace() {
        return frames.size() < capacity;
    }

    public boolean hasFreeSpace() {
        return hasSpace();
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setEos() {
        eos = true;
    }

    public void markEos() {
        eos = true;
    }

    public boolean isFinished() {
        return eos && frames.isEmpty();
    }

    @Override
    public String toString() {
        return name + "[" + frames.size() + "/" + capacity + (eos ? ", EOS]" : "]");
    }
}
