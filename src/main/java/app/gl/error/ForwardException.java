package app.gl.error;

/**
 * Wraps a failure while the video side of a production is prepared.
 */
public class ForwardException extends RuntimeException {
    public ForwardException(Throwable cause) {
        super(cause);
    }
}
