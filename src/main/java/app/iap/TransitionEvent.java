/*
 * Immutable record of an In or Out transition at a timestamp. Both fields are final and are set
 * only in the constructor.
 */
package app.iap;

public class TransitionEvent {
    public enum Direction {
        In,
        Out,
    }

    public final Direction direction;
    public final long timestamp;

    public TransitionEvent(long timestamp, Direction direction) {
        this.timestamp = timestamp;
        this.direction = direction;
    }
}
