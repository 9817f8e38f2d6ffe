package app.gl.error;

/**
 * Wraps a failure while the audio side of a production is prepared.
 */
public class PipelineException extends RuntimeException {
    public PipelineException(Throwable cause) {
        super(cause);
    }
}
