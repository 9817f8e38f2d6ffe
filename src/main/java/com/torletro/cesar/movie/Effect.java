/*
 * Pairs a timeline start and end time with an optional GLFX visual effect and an optional AudioFX
 * audio effect. copy builds a separate Effect by copying the times and calling each present
 * effect's own copy, and the two text methods report the audio effect in preference to the visual
 * one.
 */
package com.torletro.cesar.movie;

import com.torletro.cesar.audiofx.AudioFX;
import com.torletro.cesar.glfx.GLFX;

public class Effect {
    private long   mStartTime;
    private long   mEndTime;
    private GLFX  mEffect;
    private AudioFX mAudioEffect;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public GLFX getEffect() {
        return mEffect;
    }

    public void setEffect(GLFX effect) {
        mEffect = effect;
    }
    
    public AudioFX getAudioEffect() {
        return mAudioEffect;
    }

    public void setAudioEffect(AudioFX audioEffect) {
        mAudioEffect = audioEffect;
    }
    
    public Effect copy () {
    	Effect copy = new Effect();
    	copy.mStartTime = this.mStartTime;
    	copy.mEndTime = this.mEndTime;
        // Absent effects stay null in the copy rather than being shared.
        if (mEffect != null) {
            copy.mEffect = mEffect.copy();
        }
    	
        if (mAudioEffect != null) {
            copy.mAudioEffect = mAudioEffect.copy();
        }
        
    	return copy;
    }

    @Override
    public String toString() {
    	// When an audio effect is set, the visual effect's name is not shown even if one exists;
    	// otherwise that name or No Effect is printed.
    	return mAudioEffect != null ? "[Effect " + hashCode() + ", audioEffect"
    					            + ", TimelineTime " + mStartTime + " ~ " + mEndTime + "]"
    								: "[Effect " + hashCode() + ", " + ((mEffect != null)? mEffect.getName() : "No Effect")
    								 							+ ", TimelineTime " + mStartTime + " ~ " + mEndTime + "]";
    }

    public String detailedInformation(int level) {
        String indentString = "";
        // One dot per level, so level 2 yields two dots.
        for (int i = 0; i < level; ++i) {
            indentString += ".";
        }
        return mAudioEffect != null ? indentString + "[Effect " + hashCode() + ", audioEffect"
								            + ", TimelineTime " + mStartTime + " ~ " + mEndTime + "]"
											: indentString + "[Effect " + hashCode() + ", " + ((mEffect != null)? mEffect.getName() : "No Effect")
											 							+ ", TimelineTime " + mStartTime + " ~ " + mEndTime + "]";
    }

}
