package app.gl.error;

/**
 * An OpenGL ES error flag, with the glGetError value.
 */
public class GlErrorException extends RuntimeException {
    public final int glError;

    public GlErrorException(String message, int glError) {
        super(message + ": 0x" + Integer.toHexString(glError));
        this.glError = glError;
    }
}
