/*
 * Immutable pair of a seek position, stored as passed, and one of three SeekMode values.
 */
package app.iap;

public class SeekRequest {
    public final long positionUs;
    public final SeekMode seekMode;

    public enum SeekMode {
        FAST_SEEK, ACCURATE_SEEK, SMART_FAST_SEEK
    }

    public SeekRequest(long timeUs, SeekMode exact) {
        this.positionUs = timeUs;
        this.seekMode = exact;
    }
}
