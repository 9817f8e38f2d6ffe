/*
 * Holds the serialized state of one timeline clip: source path, MIME type, size, orientation,
 * transitions, named effect slots, a general effect list, speed, stabilization, canvas, region of
 * interest and reverse bookkeeping, under fixed Gson keys. Media type comes from the MIME prefix
 * and the canvas, and a clip with a canvas never counts as a picture. A private skin-smooth effect
 * may sit inside the general list; reading the skin-smooth slot or the effect array first moves it
 * into its own field. clone() gives the copy fresh transitions, effects, canvas and region of
 * interest, while the other reference fields are not re-copied here.
 */
package app.timeline;

import app.media.Cut;
import app.render.RoiEffectFactory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Clip extends MediaClip implements CanvasAware, MediaItem {
    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isPicture() {
        return mimeType != null && mimeType.startsWith("image/") && colorPattern == null;
    }

    @Override
    public MediaType getType() {
        // Video is tested first. An image with a canvas, a null MIME type and any other prefix all
        // fall through to OTHER.
        MediaType mediaType;
        if (isVideo()) {
            mediaType = MediaType.VIDEO;
        }else if (isPicture()) {
            mediaType =  MediaType.PICTURE;
        }else {
            mediaType = MediaType.OTHER;
        }

        return mediaType;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public long getDurationUs() {
        // Without a speed config the inherited duration is used. Otherwise the speed config
        // produces the result from the clip's duration and start time.
        if(speedControl == null)
            return super.getDurationUs();

        return speedControl.remapTime(getDuration(), getStartTime());
    }

    /**
     * Trim points in microseconds recorded for reverse handling, read back through the matching
     * getters.
     */
    @SerializedName("OutTimeUSBeforeReverse")
    public long outTimeUsBeforeReverse;

    @SerializedName("InTimeUSBeforeReverse")
    public long inTimeUsBeforeReverse;

    @SerializedName("mime-type")
    public String mimeType;

    @SerializedName("in-tx")
    public Transition inTransition;

    @SerializedName("out-tx")
    public Transition outTransition;

    @SerializedName("inTransitionDuration")
    public Transition inTransitionDuration;

    @SerializedName("OutTransitionDuration")
    public Transition outTransitionDuration;

    @SerializedName("orientation")
    public int orientation;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("ColorPreset")
    public EffectWrapper colorPreset;

    @SerializedName("WhiteBalance")
    public EffectWrapper whiteBalance;

    @SerializedName("Sharpness")
    public EffectWrapper sharpness;

    @SerializedName("Hue")
    public EffectWrapper hue;

    @SerializedName("SkinSmoothEffect")
    public EffectWrapper skinSmoothEffect;
    
    /**
     * The canvas, exposed through getCanvas and setCanvas. When it is set, an image clip stops
     * being a picture and may become enabled.
     */
    @SerializedName("colorPattern")
    public CanvasSettings colorPattern;

    /**
     * Null means the plain inherited duration applies.
     */
    @SerializedName("sx")
    public SpeedConfig speedControl;

    @SerializedName("stblx")
    public CutConfig stabilization;

    @SerializedName("roi")
    public RoiSetting roi;

    @SerializedName("audio-tx")
    public Transition audioTransition;

    /**
     * General effects. The constructors start it empty, and promotion may take private skin-smooth
     * entries out of it.
     */
    @SerializedName("fx")
    public ArrayList<EffectWrapper> effects;

    @SerializedName("ColorAdj")
    public EffectWrapper colorAdj;

    @SerializedName("filePath")
    public String filePath;

    @SerializedName("isReverse")
    public boolean isReverse;

    @SerializedName("ReverseSourcePath")
    public String ReverseSourcePath;

    @SerializedName("isTrimmedAfterReverse")
    public boolean isTrimmedAfterReverse;

    @SerializedName("isSplittedAfterReverse")
    public boolean isSplittedAfterReverse;

    @SerializedName("isUltraHDVideo")
    public boolean isUltraHDVideo;

    @SerializedName("enableInstaFill")
    public boolean enableInstaFill;

    public EffectWrapper getColorPreset() {
        return colorPreset;
    }

    public EffectWrapper getWhiteBalance() {
        return whiteBalance;
    }

    public EffectWrapper getSharpness() {
        return sharpness;
    }

    public EffectWrapper getTint() {
        return hue;
    }

    public EffectWrapper getSkinSmoothEffect() {
        // The getter can change the effect list: an empty slot triggers promotion. It still
        // returns null when no private skin-smooth effect is listed.
        if(skinSmoothEffect == null)
            promoteSkinSmoothEffect();
        return skinSmoothEffect;
    }

    public void setSkinSmoothEffect(EffectWrapper skinSmoothEffect) {
        this.skinSmoothEffect = skinSmoothEffect;
    }

    public SpeedConfig getSpeedControl() {
        return speedControl;
    }

    public boolean hasSpeedControl() {
        // A config set to normal speed counts as none.
        return speedControl != null && ! speedControl.isNormalSpeed();
    }

    public CutConfig getStabilization() {
        return stabilization;
    }

    public void setStabilization(CutConfig stabilization) {
        this.stabilization = stabilization;
    }

    public boolean hasStabilization() {
        // A config that makes no cut counts as no stabilization.
        return stabilization != null && ! stabilization.isNoCut();
    }

    public Transition getOutTransition() {
        return outTransition;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Transition getInTransition() {
        return inTransition;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy from super.clone is then given its own copies of each non-null transition, the
        // effect list, the canvas and the ROI, so editing those on the copy leaves this clip
        // unchanged.
        Clip clip = (Clip) super.clone();

        if(inTransition != null)
            clip.inTransition = inTransition.copy();
        if(outTransition != null)
            clip.outTransition = outTransition.copy();
        if(inTransitionDuration != null)
            clip.inTransitionDuration = inTransitionDuration.copy();
        if(outTransitionDuration != null)
            clip.outTransitionDuration = outTransitionDuration.copy();
        if(audioTransition != null)
            clip.audioTransition = audioTransition.copy();

        if (effects != null) {
            // A new list holding copied wrappers, so adding, removing or editing effects on the
            // copy does not touch this list.
            clip.effects = new ArrayList<>(effects.size());
            for (EffectWrapper effectWrapper : effects)
                clip.effects.add(effectWrapper.copy());
        }
        
        if (colorPattern != null) clip.colorPattern = colorPattern.copy();

        if(roi != null)
            clip.roi = roi.copy();

        return clip;
    }

    public void setOutTransition(Transition outTransition) {
        this.outTransition = outTransition;
    }

    public void setInTransition(Transition inTransition) {
        this.inTransition = inTransition;
    }

    public Clip(String filePath, Transition audioTransition) {
        setType(1);

        this.audioTransition = audioTransition;
        // Starting with an empty list lets addEffect, insertEffect and getEffects work on a new
        // clip.
        this.effects = new ArrayList<>();
        this.colorAdj = null;
        this.filePath = filePath;
        this.isReverse = false;
        this.isTrimmedAfterReverse = false;
        this.isSplittedAfterReverse = false;
        this.isUltraHDVideo = false;
        this.enableInstaFill = false;
    }

    public Clip(String filePath, Transition audioTransition, boolean isUltraHdVideo) {
        this(filePath, audioTransition);
        // This runs after the delegated constructor has set the flag to false, so the caller's
        // value wins.
        isUltraHDVideo = isUltraHdVideo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setColorPreset(EffectWrapper colorPreset) {
        this.colorPreset = colorPreset;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSharpness(EffectWrapper sharpness) {
        this.sharpness = sharpness;
    }

    public void setWhiteBalance(EffectWrapper whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void addEffect(EffectWrapper effect) {
        effects.add(effect);
    }

    public void setHeight(int height) {
        this.height = height;
    }    

    public void setTrimmedAfterReverse(boolean isTrimmedAfterReverse) {
        this.isTrimmedAfterReverse = isTrimmedAfterReverse;
    }

    public void setHue(EffectWrapper hue) {
        this.hue = hue;
    }

    public void setOutTimeUsBeforeReverse(long outTimeUsBeforeReverse) {
        this.outTimeUsBeforeReverse = outTimeUsBeforeReverse;
    }

    /**
     * The index must lie from zero to the current size inclusive, or the list throws
     * IndexOutOfBoundsException.
     */
    public void insertEffect(int index, EffectWrapper effect) {
        effects.add(index, effect);
    }

    public void setColorAdj(EffectWrapper adj) {
        this.colorAdj = adj;
    }

    public void clearEffects() {
        effects.clear();
    }

    public Transition getAudioTransition() {
        return audioTransition;
    }

    public EffectWrapper getColorAdj() {
        return colorAdj;
    }

    public String getReverseSourcePath() {
        return ReverseSourcePath;
    }

    public void setReverseSourcePath(String reverseSourcePath) {
        ReverseSourcePath = reverseSourcePath;
    }

    public void setInTimeUsBeforeReverse(long inTimeUsBeforeReverse) {
        this.inTimeUsBeforeReverse = inTimeUsBeforeReverse;
    }

    @Override
    public void setCanvas(CanvasSettings colorPattern) {
        this.colorPattern = colorPattern;
    }

    public void setSplittedAfterReverse(boolean isSplittedAfterReverse) {
        this.isSplittedAfterReverse = isSplittedAfterReverse;
    }

    public void setSpeedControl(SpeedConfig speedControl) {
        this.speedControl = speedControl;
    }

    public boolean isEnableInstaFill() {
        return enableInstaFill;
    }
    
    /**
     * Enabled only when a canvas is set and the MIME type is missing or an image. For example, a
     * video clip with a canvas is not enabled.
     */
    @Override
    public boolean isEnabled() { return colorPattern != null && (mimeType == null || mimeType.startsWith("image/")); }
    
    @Override
    public CanvasSettings getCanvas() { return colorPattern; }

    // Moves the first private skin-smooth effect out of the effect list into its own slot.
    public final void promoteSkinSmoothEffect() {
        for (int i = 0; i < effects.size(); ++i) {
            if (effects.get(i) != null) {
                if (effects.get(i).isPrivateSkinSmooth()) {
                    skinSmoothEffect = effects.get(i);
                    // Removing and breaking at once keeps the index loop valid. Only the first
                    // match moves, later matches stay in the list, and an effect already in the
                    // slot is replaced.
                    effects.remove(i);
                    break;
                }
            }
        }

    }
    
    public EffectWrapper[] getEffects() {
        // Promotion runs first. For a list A, S, B where S is a private skin-smooth effect, the
        // slot takes S and the array returned is A, B; the array is new, so writing to it does not
        // alter the list.
        promoteSkinSmoothEffect();
        
        EffectWrapper[] array = new EffectWrapper[effects.size()];
        return effects.toArray(array);
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    public boolean isTrimmedAfterReverse() {
        return isTrimmedAfterReverse;
    }

    public boolean isSplittedAfterReverse() {
        return isSplittedAfterReverse;
    }

    public long getInTimeUsBeforeReverse() {
        return inTimeUsBeforeReverse;
    }

    public long getOutTimeUsBeforeReverse() {
        return outTimeUsBeforeReverse;
    }

    public boolean isUltraHDVideo() {
        return isUltraHDVideo;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final RoiSetting getRoi() { return roi; }

    /**
     * A copy is stored so later edits to the caller's object do not reach this clip; null clears
     * the ROI.
     */
    public void setRoi(RoiSetting r) { roi = r == null? null: r.copy(); }

    public boolean hasRoi() { return roi != null; }

    public RoiSetting buildRoi(float maxRoiSize) {
        // Null results come from a missing path, from neither media check matching, or from the
        // factory returning nothing.
        if (filePath == null)
            return null;        
        
        Cut.RoiEffect roiEff = null;
        // hasVideoFlag is tested before isClipVideo and passes false; the second branch passes
        // true.
        if (MediaTypeChecks.hasVideoFlag(this))
            roiEff = RoiEffectFactory.getROI(getPath(), maxRoiSize, false);
        else if (MediaTypeChecks.isClipVideo(this))
            roiEff = RoiEffectFactory.getROI(getPath(), maxRoiSize, true);
        
        if (roiEff == null)
            return null;
        
        // The begin and end points are converted one at a time, so a missing point stays null in
        // the result instead of stopping the build.
        RoiSetting.FloatRect beginRect = null, endRect = null;
        Cut.RoiEffect.Roi beginRoi = roiEff.getBegin();
        if (beginRoi != null)
            beginRect = new RoiSetting.FloatRect(beginRoi.toRectF());
        Cut.RoiEffect.Roi endRoi = roiEff.getEnd();
        if (endRoi != null)
            endRect = new RoiSetting.FloatRect(endRoi.toRectF());
        
        return new RoiSetting(1, beginRect, endRect);
    }

}
