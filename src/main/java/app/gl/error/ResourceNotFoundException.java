package app.gl.error;

/**
 * A media file of a cut is missing; names the file, the timeline time and the stage that found it.
 */
public class ResourceNotFoundException extends RuntimeException {
    public enum ErrorStage { PREPARE, MEDIA, DRAWABLE, TX_INIT, TX_FRAME, TX_CACHE }

    public final String resourceName;
    public final long timeUs;
    public final ErrorStage stage;

    public ResourceNotFoundException(String resourceName, long timeUs, ErrorStage stage) {
        super("Resource not found: " + resourceName + " at " + timeUs + " (" + stage + ")");
        this.resourceName = resourceName;
        this.timeUs = timeUs;
        this.stage = stage;
    }
}
