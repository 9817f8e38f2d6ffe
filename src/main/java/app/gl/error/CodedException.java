package app.gl.error;

/**
 * A media that could not be handled; the code (the media path) is reported as the error detail.
 */
public class CodedException extends RuntimeException {
    public final String code;

    public CodedException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
