/*
 * Places a media clip on a track between begin and end times in microseconds, with its own
 * validity, volume, mute, fade lengths and user rotation. Setters store values as given except
 * volume, clamped to 0 through 2, and rotation, reduced modulo 360. Cloning also clones the
 * attached media clip, and copy wraps that clone so callers avoid the checked exception.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

public class TrackClip implements Cloneable {
    //时间轴clip属性
    @SerializedName("timelineClip")         public MediaClip timelineClip;
    @SerializedName("beginUs")              public long      beginUs;               // 起始时间 [0，∞]
    @SerializedName("endUs")                public long      endUs;                 // 终止时间 [0，∞]
    @SerializedName("valid")                public boolean   valid          = true;
    @SerializedName("volume")               public float     volume         = 1f;
    @SerializedName("isMute")               public boolean   isMute         = false;
    @SerializedName("fadeInDurationUs")     public long      fadeInDurationUs  = 0;
    @SerializedName("fadeOutDurationUs")    public long      fadeOutDurationUs = 0;
    @SerializedName("UserRotate")           public int       userRotate      = 0;

    // ----------------------------------------------------------------------------------
    ///////////////////////////////  基本功能   ///////////////////////////////
    // ----------------------------------------------------------------------------------
    public void setBeginUs(long beginUs) {
        this.beginUs = beginUs;
    }

    public long getBeginUs() {
        return beginUs;
    }

    public void setEndUs(long endUs) {
        this.endUs = endUs;
    }

    public long getEndUs() {
        return endUs;
    }

    public boolean isValid() { return valid; }

    public void setValid(boolean t) { valid = t; }

    public float getVolume() { return volume; }

    /**
     * Values outside the range go to the nearest end, e.g. 2.5 becomes 2 and -1 becomes 0.
     */
    public void setVolume(float v) {
        // clamp to [0, 2]
        volume = Math.max( 0f, Math.min(v, 2f) );
    }

    public boolean isMute(){
        return isMute;
    }

    public void setMute(boolean isMute){
        this.isMute = isMute;
    }

    public void setFadeInDurationUs( long durationUs ){
        fadeInDurationUs = durationUs;
    }
    public void setFadeOutDurationUs( long durationUs ){
        fadeOutDurationUs = durationUs;
    }
    public long getFadeInDurationUs(){
        return fadeInDurationUs;
    }
    public long getFadeOutDurationUs(){
        return fadeOutDurationUs;
    }

    public void setUserRotate(int userRotate) {
        // The Java remainder keeps the sign, so 450 becomes 90 while -90 stays -90 and -450
        // becomes -90.
        this.userRotate = userRotate % 360;
    }

    public int getUserRotate() {
        return userRotate;
    }

    public long getDurationUs() {
        // Plain difference of the two fields, which are not checked against each other, so an end
        // before the begin gives a negative length.
        return endUs - beginUs;
    }

    public MediaClip getTimelineClip() {
        return timelineClip;
    }

    public void setTimelineClip(MediaClip mediaClip) {
        this.timelineClip = mediaClip;
    }

    public TrackClip copy() {
        try {
            return (TrackClip) this.clone();
        } catch (CloneNotSupportedException e) {
            // Returns null instead of rethrowing when cloning is refused.
            return null;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TrackClip c = (TrackClip) super.clone();

        // The attached media clip is cloned through its own clone method, so a MediaClip2 or
        // TextClip brings along the copies its clone makes.
        if ( timelineClip != null )
            c.timelineClip = (MediaClip) timelineClip.clone();

        return c;
    }
}
