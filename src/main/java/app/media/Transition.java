/*
 * Transition between cuts over a timeline range, driven by a visual effect.
 */
package app.media;

import glfx.param.Effect;
import glfx.param.FloatParam;

import java.util.List;

public class Transition {
    public List<Cut> cuts;
    public long startTime;
    public long endTime;
    public Effect effect;

    public long getEndTime() {
        return endTime;
    }

    public Effect getEffect() {
        return this.effect;
    }

    public List<Cut> getCuts() {
        return cuts;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCuts(List<Cut> cuts) {
        this.cuts = cuts;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Both the ID "0" and the name NoTransition must match, and a null effect is never a
     * NoTransition.
     */
    public static boolean isNoTransition(Effect effect) {
        return effect != null && "0".equals(effect.getID()) && "NoTransition".equals(effect.getName());
    }

    /**
     * Does nothing without an effect or without that parameter, and the parameter must be a
     * FloatParam or the cast throws. For start 0.25 and end 0.75 it sets offset 0.25 and range
     * 0.5, then calls addKeyframe with (0.0, 0.25) and (1.0, 0.75).
     */
    public void setPercentageRange(float start, float end) {
        if(this.effect != null) {
            FloatParam fp = (FloatParam) this.effect.getParameter("IDS_Tr_Param_Percentage_Name");
            if(fp != null) {
                fp.setOffset(start);
                fp.setRange(end - start);
                fp.addKeyframe(0.0f, start);
                fp.addKeyframe(1.0f, end);
            }
        }
    }

    public String toString() {
        return "[Transition " + this.hashCode() + ", " + (
                this.effect != null ? this.effect.getName() : "No Effect"
        ) + ", TimelineTime " + this.startTime + " ~ " + this.endTime + "]";
    }
}
