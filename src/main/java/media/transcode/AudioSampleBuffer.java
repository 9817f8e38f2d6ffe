package media.transcode;

/**
 * The decoded audio of one window. ClipDecoder keeps late samples only for this kind of buffer.
 */
public class AudioSampleBuffer extends SampleBuffer {
    public AudioSampleBuffer(String name) {
        super(name);
    }
}
