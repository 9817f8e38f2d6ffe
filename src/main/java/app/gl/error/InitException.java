package app.gl.error;

/**
 * Thrown when no encoder supports the requested output format.
 */
public class InitException extends RuntimeException {
    public InitException(String message) {
        super(message);
    }
}
