package media.transcode;

import java.util.ArrayList;

/**
 * The decoded frames of one window, held in decode order and handed out last first, so that the
 * window plays backwards. A frame is dropped from the queue as it is handed out.
 */
public class DecodedFrameQueue {
    public final ArrayList<Frames.DecodedFrame> frames = new ArrayList<>();

    public int size() {
        return frames.size();
    }

    public boolean hasNext() {
        return !frames.isEmpty();
    }

    public Frames.DecodedFrame next() {
        return frames.remove(frames.size() - 1);
    }

    /** Time of the first frame, or -1 when empty. */
    public long getStartTimeUs() {
        return frames.isEmpty() ? -1 : frames.get(0).presentationTimeUs;
    }

    /** End of the last frame (its time plus its duration), or -1 when empty. */
    public long getEndTimeUs() {
        if (frames.isEmpty()) {
            return -1;
        }
        Frames.DecodedFrame last = frames.get(frames.size() - 1);
        return last.presentationTimeUs + last.durationUs;
    }
}
