/*
 * Unchecked exception AudioDecoder throws when a file has no audio track.
 */
package app.waveform;

public class WaveformException extends IllegalArgumentException {
    public static final long serialVersionUID = 7483177002680006817L;

    public WaveformException(String message) {
        super(message);
    }
}
