/*
 * Base for timeline clips: an int type code plus in and out points and the source length in
 * microseconds, all serialized by Gson under the shown names. Subclasses set the type in their
 * constructors and inherit a field-by-field clone.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

public abstract class MediaClip implements Cloneable {

    @SerializedName("type")
    public int type;

    // In point in microseconds
    @SerializedName("inTimeUs")
    public long inTimeUs;

    // Out point in microseconds
    @SerializedName("outTimeUs")
    public long outTimeUs;

    // Original Duration in microseconds
    @SerializedName("originalDurationUs")
    public long originalDuration;

    public void setInTimeUs(long inTimeUs) {
        this.inTimeUs = inTimeUs;
    }

    public long getDuration() {
        return inTimeUs;
    }

    public long getStartTime() {
        return outTimeUs;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MediaClip other = (MediaClip) super.clone();
        return other;
    }

    public long getDurationUs() {
        // Trimmed length, e.g. in 2,000,000 and out 5,000,000 give 3,000,000 µs; the result is
        // negative if out is set before in.
        return outTimeUs - inTimeUs;
    }

    public long getOriginalDuration() { return originalDuration; }

    public void setType(int type) {
        this.type = type;
    }

    public void setOriginalDuration(long originalDuration) {
        this.originalDuration = originalDuration;
    }

    public void setOutTimeUs(long outTimeUs) {
        this.outTimeUs = outTimeUs;
    }
}
