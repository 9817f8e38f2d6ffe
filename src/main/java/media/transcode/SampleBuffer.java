package media.transcode;

/**
 * Collects a decoder's output for one window. It takes frames until it is marked at end of stream;
 * the window length is already chosen to fit in memory.
 */
public class SampleBuffer extends DecodedFrameQueue {
    public final String name;
    public boolean eos = false;

    public SampleBuffer(String name) {
        this.name = name;
    }

    public void add(Frame.OutputSample sample) {
        frames.add(sample);
    }

    public boolean hasSpace() {
        return !eos;
    }

    public void markEos() {
        eos = true;
    }
}
