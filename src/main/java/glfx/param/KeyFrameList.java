/*
 * Maps progress keys in [0, 1] to values in a sorted map and finds the pair of keys around a
 * progress value. The keys and values are copied lazily into arrays. A cursor (lowerIndex,
 * upperIndex) is kept between sample calls, so rising progress only walks forward. Every change to
 * keyFrames must go through invalidateCache, or the arrays and the cursor go stale.
 */
package glfx.param;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class KeyFrameList<T> {

    public class Sample {

        public float fraction;
        public float startKey;
        public T startValue;
        public float endKey;
        public T endValue;
    }

    /**
     * A TreeMap keeps keys ascending, so index i of both arrays refers to the same frame.
     */
    public SortedMap<Float, T> keyFrames = new TreeMap<>();
    public Object[] sortedKeys = null;
    public Object[] sortedValues = null;
    /**
     * A lower index of -1 means the progress lies before the first key.
     */
    public int lowerIndex = -1;
    public int upperIndex = 0;

    public KeyFrameList() {

    }

    // Debug output is a no-op.
    public static void logDebug(String format, Object... args) {
    }

    public void clear() {

        keyFrames.clear();

        invalidateCache();
    }

    public final void invalidateCache() {

        sortedKeys = null;
        sortedValues = null;
        lowerIndex = -1;
        upperIndex = 0;
    }

    public int size() {

        return keyFrames.size();
    }

    public float keyAt(int keyIndex) {

        if (sortedKeys == null) {

            sortedKeys = keyFrames.keySet().toArray();
        }

        // Indexes outside 0..size-1 throw ArrayIndexOutOfBoundsException here, unlike valueAt.
        return (Float) sortedKeys[keyIndex];
    }

    public void addKeyFrame(float progress, T keyData) {

        // A duplicate key is only logged; put below then replaces the old value.
        if (keyFrames.containsKey(progress)) {

            logDebug("addKeyFrame (%.4f), The list has already a Keyframe with the same progress", progress);
        }

        // Progress outside [0, 1] is dropped without changing the list.
        if (progress < 0.0f || progress > 1.0f) {

            logDebug("addKeyFrame (%.4f), invalid progress", progress);

            return;
        }

        keyFrames.put(progress, keyData);

        invalidateCache();
    }

    public T valueAt(int keyIndex) {

        if (sortedValues == null) {

            sortedValues = keyFrames.values().toArray();
        }

        // Out-of-range indexes, including -1 and size, yield null; sample relies on this for open
        // ends.
        if (keyIndex >= 0 && keyIndex < keyFrames.size()) {

            return (T) sortedValues[keyIndex];
        }

        return null;
    }

    public Sample sample(float progress) {

        if (sortedKeys == null) {

            sortedKeys = keyFrames.keySet().toArray();
        }

        if (sortedValues == null) {

            sortedValues = keyFrames.values().toArray();
        }

        // Resets the cursor when progress moved back before the cached lower key.
        if (lowerIndex >= 0 && progress < (Float) sortedKeys[lowerIndex]) {

            lowerIndex = -1;
            upperIndex = 0;
        }

        // Advances while progress >= the upper key. Example: keys {0.2, 0.6} and progress 0.4 step
        // once to lower 0, upper 1.
        while ((upperIndex < sortedKeys.length) && !(progress < (Float) sortedKeys[upperIndex])) {

            lowerIndex = upperIndex;

            upperIndex = lowerIndex + 1;
        }

        Sample sample = new Sample();

        sample.startKey = (lowerIndex >= 0) ? ((Float) sortedKeys[lowerIndex]) : 0.0F;

        // Continuing that example: startKey 0.2, endKey 0.6, fraction (0.4 - 0.2) / 0.4 = 0.5.
        // Past the last key the end is 1.0 and endValue is null.
        sample.endKey = (upperIndex < sortedKeys.length) ? ((Float) sortedKeys[upperIndex]) : 1.0F;

        sample.fraction = ((progress - sample.startKey) / (sample.endKey - sample.startKey));

        sample.startValue = valueAt(lowerIndex);

        sample.endValue = valueAt(upperIndex);

        return sample;
    }

    public List<String> describe(int depth) {

        List<String> keyframeDescriptions = new ArrayList<>();
        String prefix = "";
        for (int i = 0; i < depth; ++i) {
            prefix = prefix + ".";
        }

        // The header appears only when at least one frame exists; an empty list gives an empty
        // result.
        if (keyFrames.size() > 0) {
            keyframeDescriptions.add((prefix + "-KeyFrameList:"));
        }

        for (int i = 0; i < keyFrames.size(); ++i) {
            StringBuilder row = new StringBuilder();
            row.append(prefix);
            row.append(" [progress ");
            row.append(keyAt(i));
            row.append(": ");
            row.append(valueAt(i));
            row.append("]");

            keyframeDescriptions.add(row.toString());
        }

        return keyframeDescriptions;
    }

}
