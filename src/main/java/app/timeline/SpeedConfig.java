/*
 * Holds a playback speed factor with ease-in and ease-out flags and maps clip times through
 * TimeWarp using those values. Equality covers all three fields, except that a null argument
 * matches any config at speed 1.
 */
package app.timeline;

import app.render.TimeWarp;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class SpeedConfig implements Cloneable {

    /** how much the video will be sped up or slowed down */
    @SerializedName("speed")
    public double speed = 1;

    /** gradual acceleration at the beginning */
    @SerializedName("easeIn")
    public boolean easeIn = false;

    /** gradual deceleration at the end */
    @SerializedName("easeOut")
    public boolean easeOut = false;


    public SpeedConfig() {}

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setEaseOut(boolean easeOut) {
        this.easeOut = easeOut;
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isEaseIn() {
        return easeIn;
    }

    public boolean isEaseOut() {
        return easeOut;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument is equal when speed is exactly 1, whatever the ease flags; configEquals
        // relies on this to treat an absent config as normal speed.
        if (o == null && isNormalSpeed())
            return true;
        else if (!(o instanceof SpeedConfig))
            return false;
        else {
            SpeedConfig other = (SpeedConfig) o;
            // Speeds are compared with ==, so 1.0 and 1.0000001 differ.
            return this.speed == other.speed &&
                    this.easeIn == other.easeIn &&
                    this.easeOut == other.easeOut;
        }
    }

    public boolean isNormalSpeed() {
        return this.speed == 1;
    }

    @Override
    public int hashCode() {
        return hashAll(speed, easeIn, easeOut);
    }

    public static int hashAll (Object ...values) {
        return Arrays.hashCode(values);
    }

    public void setEaseIn(boolean easeIn) {
        this.easeIn = easeIn;
    }

    public SpeedConfig copy() {
        try {
            return (SpeedConfig)clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public long remapTime(long originTimeUs, long durationUs) {
        // Passes the clip's origin, duration, ease flags and speed straight to the static TimeWarp
        // helper; nothing is cached.
        return TimeWarp.getTimeWarpDuration(originTimeUs, durationUs, easeIn, easeOut, speed);
    }

    public long remapTimeAt(long originTimeUs, long durationUs, long currentUs) {
        // Builds a fresh TimeWarp on every call and sets the speed before asking for the media
        // time of currentUs, so the result reflects the current field values.
        TimeWarp timeWarp = new TimeWarp(originTimeUs, durationUs, easeIn, easeOut);
        timeWarp.setSpeed(speed);
        return timeWarp.getMediaTime(currentUs);
    }

    public static boolean configEquals(SpeedConfig config1, SpeedConfig config2) {
        return (config1 == null && config2 == null) ||
                (config1 != null && config1.equals(config2)) ||
                (config2 != null && config2.equals(config1));
    }
}
