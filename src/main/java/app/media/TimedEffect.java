/*
 * Effect applied over a timeline range that holds an audio effect, a visual effect, or both;
 * either may be null.
 */
package app.media;

import app.audio.AudioFx;
import glfx.param.Effect;

public class TimedEffect {
    public AudioFx glfxEffect;
    public Effect visualEffect;
    public long startTime, endTime;

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public AudioFx getGlfxEffect() {
        return this.glfxEffect;
    }

    public Effect getVisualEffect() {
        return this.visualEffect;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Prefers the audio effect's own text; without one it prints the visual effect's name, or No
     * Effect when neither is set.
     */
    public String describe() {
        return (this.glfxEffect != null) ? this.glfxEffect.toString() :
                "[GLFX " +
                (this.visualEffect != null ? this.visualEffect.getName() : "No Effect") +
                "]";
    }

    public String toString() {
        return "[Effect " + this.hashCode() + ", "
                + describe() + ", TimelineTime " + this.startTime + " ~ " + this.endTime + "]";
    }

    public void setVisualEffect(Effect glfxVisualEffect) {
        this.visualEffect = glfxVisualEffect;
    }

    public void setGlfxEffect(AudioFx glfxAudioEffect) {
        this.glfxEffect = glfxAudioEffect;
    }

    /**
     * Copies the time range and calls copy() on each non-null effect, so an effect that is null
     * here stays null in the copy.
     */
    public TimedEffect copy() {
        TimedEffect timedEffect = new TimedEffect();

        timedEffect.startTime = startTime;
        timedEffect.endTime = endTime;
        if (visualEffect != null) {
            timedEffect.visualEffect = visualEffect.copy();
        }
        if (glfxEffect != null) {
            timedEffect.glfxEffect = glfxEffect.copy();
        }

        return timedEffect;
    }
}
