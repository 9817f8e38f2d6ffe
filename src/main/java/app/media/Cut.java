/*
 * Models one placement of a Media on the timeline: a timeline range, a source range within the
 * media, and per-cut state such as effects, rotation, region of interest and stabilization. Cuts
 * link to their neighbours through previous and next and can own child cuts. Stabilization runs
 * through initStabilizer, which checks for a suitable data file and then builds a StabilizerGLFX
 * from the lazily built TimeWarp parameters, so the media range and the frozen and flipped flags
 * should be set before it is called. Rotation is stored as a UserRotation that packs degree and
 * flip into one number.
 */
package app.media;

import android.graphics.RectF;
import android.util.Log;

import app.render.TimeWarp;

import com.torletro.stabilizer.StabilizerGLFX;
import com.torletro.stabilizer.StabilizerProcessor;

import java.util.ArrayList;
import java.util.List;

public class Cut implements Cloneable {

    public static final String TAG = "b";

    public Media media;
    public long timelineStart;
    public long timelineEnd;
    /**
     * Stays -1 until set; the media range is copied into the TimeWarp when the stabilizer
     * parameters are first built.
     */
    public long mediaStart = -1;
    public long mediaEnd = -1;
    public boolean hidden;
    public Cut previous;
    public Cut next;
    public List<TimedEffect> effects;
    public boolean frozen = false;
    public boolean flipped = false;
    public boolean muted = false;
    public int kenBurnsOption = 0;
    public boolean stabilized = false;
    public StabilizerGLFX stabilizer = null;
    /**
     * Final and never replaced, so clone leaves the copy pointing at this same list.
     */
    public final List<Cut> children = new ArrayList<Cut>();
    public TimeWarp stabilizerParams = null;
    public boolean selected = false;
    public UserRotation rotation = UserRotation.USER_ROTATION_0;
    public RoiEffect roiEffect = null;


    public void setMedia(Media media) {
        this.media = media;
    }

    public void setMediaStart(long mediaStart) {
        this.mediaStart = mediaStart;
    }

    public List<TimedEffect> getEffects() {
        return effects;
    }

    /**
     * Starts from a field-by-field copy, then gives the clone its own effects list, with copy()
     * called on each TimedEffect, and its own RoiEffect clone; media, neighbours, stabilizer
     * objects and children still refer to the same objects as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Cut cut = (Cut) super.clone();

        if (effects != null) {
            cut.effects = new ArrayList<TimedEffect>(effects.size());
            for (TimedEffect e: effects) {
                cut.effects.add(e.copy());
            }
        }

        if (roiEffect != null) {
            cut.roiEffect = (RoiEffect) roiEffect.clone();
        }

        return cut;
    }

    /**
     * Negative times are clamped, so -500 becomes 0; setTimelineEnd has no such clamp.
     */
    public void setTimelineStart(long startTime) {
        this.timelineStart = Math.max(startTime, 0);
    }

    public int getKenBurnsOption() {
        return this.kenBurnsOption;
    }

    /**
     * Returns the previous cut when it holds the very same Media object (reference equality) and
     * this cut otherwise; only one step back is checked, so in a run of three cuts on one media
     * the third resolves to the second.
     */
    public Cut resolveSourceCut() {
        Cut previousCut = getPrevious();
        return (previousCut != null && getMedia() == previousCut.getMedia()) ? previousCut : this;
    }

    public long getMediaStart() {
        return mediaStart;
    }

    public long getMediaEnd() {
        return mediaEnd;
    }

    public Media getMedia() {
        return media;
    }

    public Cut getPrevious() {
        return previous;
    }

    final public RoiEffect getRoiEffect() {
        return this.roiEffect;
    }

    public Cut getNext() {
        return next;
    }

    /**
     * Returns null whenever stabilized is false, whatever the stabilizer field holds.
     */
    public StabilizerGLFX getStabilizer() {
        return stabilized ? stabilizer : null;
    }

    public long getTimelineStart() {
        return timelineStart;
    }

    /**
     * Built once, on the first call, from the current media range and the frozen and flipped
     * flags, with the duration set to the timeline length: timeline 1000 ~ 4000 gives 3000. Later
     * changes to those fields are not reflected, because the cached object is returned.
     */
    public TimeWarp getStabilizerParams() {
        if (stabilizerParams == null) {
            stabilizerParams = new TimeWarp(mediaStart, mediaEnd, frozen, flipped);
            stabilizerParams.setDuration(getTimelineEnd() - getTimelineStart());
        }
        return stabilizerParams;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long getTimelineEnd() {
        return timelineEnd;
    }


    public boolean isStabilized() {
        return stabilized;
    }

    public UserRotation getRotation() {

        return rotation;
    }

    /**
     * Passes release on to the media when one is set.
     */
    public void releaseMedia() {
        if(null != media) {
            media.release();
        }
    }

    @Override
    public String toString() {
        return "[Cut " + this.hashCode() + ", mMedia=" + media +
                ", TimelineTime " + timelineStart + " ~ " + timelineEnd +
                ", MediaTime " + mediaStart + " ~ " + mediaEnd + "]";
    }

    public void setEffects(List<TimedEffect> effect) {
        this.effects = effect;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setMediaEnd(long endTime) {
        this.mediaEnd = endTime;
    }

    public void setHidden(boolean state) {
        this.hidden = state;
    }

    public void setTimelineEnd(long endTime) {
        this.timelineEnd = endTime;
    }

    public void setPrevious(Cut previous) {
        this.previous = previous;
    }

    public void setNext(Cut next) {
        this.next = next;
    }

    public void setMuted(boolean state) {
        this.muted = state;
    }

    public void setFrozen(boolean state) {
        this.frozen = state;
    }

    public List<Cut> getChildren() {
        return children;
    }

    public void setSelected(boolean state) {
        this.selected = state;
    }

    public void addChild(Cut cut) {
        children.add(cut);
    }

    /**
     * Accepts 0 through 9 inclusive; any other value, such as 10 or -1, leaves the current option
     * unchanged.
     */
    public void setKenBurnsOption(int option) {
        if (0 <= option && option <= 9) {
            this.kenBurnsOption = option;
        } else {
            logFormat("Wrong ken burns option");
        }
    }

    /**
     * Requires media to be set, since its path is read. When the processor reports a data file for
     * this path, library path and media range, the cut is marked stabilized and a StabilizerGLFX
     * is built over getStabilizerParams(), which creates those parameters if needed; otherwise
     * both stabilization fields are reset.
     */
    public void initStabilizer(String libPath, int version) {
        if(StabilizerProcessor.querySuitableDataFile(media.getPath(), libPath, mediaStart, mediaEnd)) {
            stabilized = true;
            // Initialize stabilizer program
            stabilizer = new StabilizerGLFX(libPath, version, -1.0f, getStabilizerParams(), false);
        } else {
            stabilized = false;
            stabilizer = null;
        }
    }

    /**
     *  \~English
     *  This method is used to set rotation orientation.
     *  \return void
     */
    public void setRotation(UserRotation rot) {
        this.rotation = rot;
    }

    /**
     *  \~English
     *  This method is used to set ROIEffect
     *  \return void
     */
    public void setRoiEffect(RoiEffect rEffect) {
        try {
            // Stores a clone, so later edits to the caller's RoiEffect do not reach this cut, and
            // null clears it. If cloning fails, the exception is logged and the previous value
            // stays.
            this.roiEffect = (rEffect != null) ? (RoiEffect) rEffect.clone() : null;
            logFormat("Set ROIEffect %s", this.roiEffect);
        } catch (CloneNotSupportedException ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public static void logFormat(String format, Object ...args) {
    }

    /**
     * Rotation choices whose encoded value is degrees plus a flip marker in the ones digit: plain
     * rotations end in 0 and horizontally flipped ones end in 2.
     */
    public enum UserRotation {

        USER_ROTATION_0(0),
        USER_ROTATION_90(90),
        USER_ROTATION_180(180),
        USER_ROTATION_270(270),

        USER_ROTATION_H_FLIP_0(2),
        USER_ROTATION_H_FLIP_90(92),
        USER_ROTATION_H_FLIP_180(182),
        USER_ROTATION_H_FLIP_270(272),
        ;

        public final int degreeEncoded;

        public final int flipType;
        public final int degree;


        UserRotation(int degreeEncoded) {
            this.degreeEncoded = degreeEncoded;

            // Splits the code by its last digit, so 92 gives flipType 2 and degree 90, while 180
            // gives flipType 0 and degree 180.
            this.flipType = this.degreeEncoded % 10;
            this.degree = this.degreeEncoded - this.flipType;
        }

        public int getDegree() {
            return degree;
        }

        public int getFlipType() {
            return flipType;
        }

        @Override
        public String toString() {
            return "{" +
                    "degreeEncoded:" + degreeEncoded +
                    ",degree:" + degree +
                    ",flipType:" + flipType +
                    '}';
        }

        /**
         * Maps an encoded value back to its constant; any value not listed, such as 45, falls back
         * to USER_ROTATION_0.
         */
        static public UserRotation fromDegreeEncoded(int degree) {
            switch (degree) {
                case 0:
                    return USER_ROTATION_0;
                case 90:
                    return USER_ROTATION_90;
                case 180:
                    return USER_ROTATION_180;
                case 270:
                    return USER_ROTATION_270;
                case 2:
                    return USER_ROTATION_H_FLIP_0;
                case 92:
                    return USER_ROTATION_H_FLIP_90;
                case 182:
                    return USER_ROTATION_H_FLIP_180;
                case 272:
                    return USER_ROTATION_H_FLIP_270;
            }
            return USER_ROTATION_0;
        }
    }

    /**
     * Region of interest given as a begin Roi and an end Roi.
     */
    public static class RoiEffect implements Cloneable {
        public Roi begin;
        public Roi end;

        public RoiEffect(Roi begin, Roi end) {
            this.begin = begin;
            this.end = end;
        }

        public Roi getBegin() {
            return this.begin;
        }

        public Roi getEnd() {
            return this.end;
        }

        /**
         * Clones begin and end as well, so the copy shares neither Roi with the original; null
         * ends stay null.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            RoiEffect effect = (RoiEffect) super.clone();

            effect.begin = (this.begin != null) ? (Roi) this.begin.clone() : null;
            effect.end = (this.end != null) ? (Roi) this.end.clone() : null;

            return effect;
        }

        @Override
        public String toString() {
            return "[ROIEffect " + this.hashCode() + ", begin: " + begin + ", end: " + end + "]";
        }

        /**
         * Rectangle given by four float edges; the field initializers default them to 0, 0, 1, 1,
         * and both constructors overwrite all four.
         */
        public static class Roi implements Cloneable {
            public float left = 0.0f;
            public float top = 0.0f;
            public float right = 1.0f;
            public float bottom = 1.0f;

            public Roi(float left, float top, float right, float bottom) {
                this.left   = left;
                this.top    = top;
                this.right  = right;
                this.bottom = bottom;
            }

            public Roi(RectF region) {
                this.left   = region.left;
                this.top    = region.top;
                this.right  = region.right;
                this.bottom = region.bottom;
            }

            public float getBottom() {
                return this.bottom;
            }

            public float getLeft() {
                return this.left;
            }

            public float getRight() {
                return this.right;
            }

            public float getTop() {
                return this.top;
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public String toString() {
                return "[ROI " + this.hashCode() +
                        ", (" + left +
                        ", " + top +
                        ") (" + right +
                        ", " + bottom +
                        ")]";
            }

            /**
             * Returns a fresh RectF on each call, so changing it does not change this Roi.
             */
            public RectF toRectF() {
                return new RectF(this.left, this.top, this.right, this.bottom);
            }
        }
    }
}
