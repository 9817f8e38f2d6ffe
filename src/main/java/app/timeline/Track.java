/*
 * Keeps one timeline track: its type, gain, volume, validity flag and an ordered list of track
 * clips serialized under timelineUnit. The constructor accepts only a fixed set of type codes and
 * derives the starting gain from the type. Clip list methods clamp or range-check indexes instead
 * of throwing.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Track
{
    @SerializedName("type")                 public final int             type;           // 轨道类型
    @SerializedName("audioGain")            public       float           audioGain;
    @SerializedName("volume")               public       float           volume;         // 轨道音量 [0f,1.0f]
    @SerializedName("valid")                public       boolean         valid;
    @SerializedName("timelineUnit")         public final ArrayList<TrackClip> clips;

    public Track( int type )
    {
        // Any code other than 1, 2, 4 or 255 is rejected before a field is set.
        if ( type != 1 && type != 2 && type != 4 && type != 255 )
            throw new IllegalArgumentException("type is unsupported");

        this.type      = type;
        // Type 2 starts at half gain and every other type at full, and volume starts equal to that
        // gain.
        this.audioGain = type==2 ? 0.5f:1f;
        this.volume    = audioGain;
        this.valid     = true;
        this.clips     = new ArrayList<TrackClip>();
    }

    public float getVolume() {
        // Clamped on read, so a stored 1.3 reads as 1 and -0.2 as 0.
        return Math.min(1, Math.max(0, volume));
    }

    public void setGain(float gain) {
        // Keeps gain and volume equal and inside 0 to 1, e.g. 1.5 stores 1 in both.
        audioGain = Math.min(1, Math.max(0, gain));
        volume    = audioGain;
    }

    public synchronized boolean isValid() { return valid; }
    public synchronized void setValid(boolean t) { valid = t; }
    public int getType() { return type; }
    public synchronized boolean removeClip(TrackClip trackClip) { return clips.remove(trackClip); }
    /**
     * Uses the end of the last clip in list order, not the largest end, and 0 for an empty track.
     */
    public synchronized long getEndTimeUs() { return clips.size()>0 ? clips.get(clips.size()-1).getEndUs() : 0l; }
    public boolean containsClip(TrackClip trackClip) { return trackClip != null && clips.contains(trackClip); }
    public synchronized int getClipCount() { return clips.size(); }

    public synchronized void insertClip(TrackClip observer, int index) {
        // Out-of-range indexes are clamped, e.g. -3 inserts at the front and 10 on a four-clip
        // track appends at index 4.
        index = Math.min( Math.max(0,index), clips.size() );
        clips.add( index, observer );
    }

    public synchronized TrackClip getClip(int index) {
        // Returns null for an index outside the list rather than throwing.
        if ( index>=0 && index<clips.size() )
            return clips.get(index);
        return null;
    }

}
