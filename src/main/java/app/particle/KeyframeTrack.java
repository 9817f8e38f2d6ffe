/*
 * Holds a list of timed keyframes and returns the value at a given time by interpolating between
 * the two neighbouring frames with a pluggable interpolator. Frames are stored in the order they
 * are added. If they arrive out of time order, sortKeyframes must run before getValue, because the
 * lookup scans for the first frame at or after the time. A looping track wraps times past its last
 * frame back into range. forType pairs each value type with its interpolator.
 */
package app.particle;

import java.util.ArrayList;
import java.util.Collections;

public class KeyframeTrack<T> {
	public enum ValueType {
		Int,
		Float,
		Long,
		Color;
		private ValueType() {
		}
	}

	public static class Keyframe<T> {
		public float time;
		public T value;
		public Keyframe() {
			time = 0;
		}
	}
	
    public boolean loop;
    public interface Interpolator2<T> {
    	public T interpolate(float fraction, T from, T to);    
    }

    public Interpolator2<T> interpolator;
    
    public KeyframeTrack(boolean loop, Interpolator2<T> i) {
        this.loop = loop;
        interpolator = i;
        keyframes = new ArrayList<Keyframe<T>>();
    }

    public ArrayList<Keyframe<T>> keyframes;

    public void addKeyframe(float time, T value) {
        Keyframe<T> keyframe = new Keyframe<T>();
        keyframe.time = time;
        keyframe.value = value;
        keyframes.add(keyframe);
    }
    
    /**
     * Returns def only when the track has no frames. Before the first frame or after the last, the
     * value of the nearest end frame is held.
     */
    public T getValue(float t, T def) {
        T result = def;
        int numKeyframes = keyframes.size();
        if (numKeyframes > 0) {
        	
        	// Wrapping repeatedly subtracts the last frame's time. With a last time of 2, t of 5
        	// becomes 1, while t of exactly 2 stays 2 because the test is strict.
        	if (loop && numKeyframes > 1) {
        		float maxTime = keyframes.get(numKeyframes -1).time;
        		while (t > maxTime) {
        			t -= maxTime;
        		}
        	}
        	
        	// Find keyframe for current time. ie. next frame just passed t
        	int nextIndex = 0;
        	for (; nextIndex < numKeyframes && !(keyframes.get(nextIndex).time >= t); nextIndex++) {
        		continue;
        	}

        	// Is the current time before the first frame. 
        	if (nextIndex == 0) {
                result = keyframes.get(0).value;
            }
        	// Is the current time *after* the last frame.
        	else if (nextIndex == numKeyframes) {
        		result = keyframes.get(numKeyframes - 1).value;
        	}
        	else {
        		// Between two frames
        		float delta = keyframes.get(nextIndex).time - keyframes.get(nextIndex - 1).time;
        		// The fraction is t's share of the gap between the two frames. Frames at 0 and 2
        		// with t of 0.5 give a fraction of 0.25.
        		float fraction  = (t - keyframes.get(nextIndex - 1).time) / delta;
        		T pre = keyframes.get(nextIndex - 1).value;
        		T next = keyframes.get(nextIndex).value;
        		result = interpolator.interpolate(fraction, pre, next);
        	}
        }
        return result;
    }

    public int size() {
        return keyframes.size();
    }

    public void clear() {
        keyframes.clear();
    }
    
	/**
	 * Every track built here loops. A null type matches no branch and returns null.
	 */
	public static KeyframeTrack forType(ValueType t) {
    	if (ValueType.Int == t) {
    		return new KeyframeTrack<Integer>(true, new IntInterpolator());
    	} else if (ValueType.Float == t) {
    		return new KeyframeTrack<Float>(true, new FloatInterpolator());
    	} else if (ValueType.Long == t) {
    		return new KeyframeTrack<Long>(true, new LongInterpolator());
    	} else if (ValueType.Color == t) {
    		return new KeyframeTrack<Integer>(true, new ColorInterpolator());
    	}
    	return null;
    }
    
    public void sortKeyframes() {
    	Collections.sort(keyframes, new KeyframeComparator(this));
    }
}
