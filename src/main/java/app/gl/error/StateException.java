package app.gl.error;

/**
 * Wraps an IllegalStateException of a decoder or encoder.
 */
public class StateException extends RuntimeException {
    public StateException(Throwable cause) {
        super(cause);
    }
}
